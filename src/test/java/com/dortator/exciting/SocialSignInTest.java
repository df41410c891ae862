/*
 * Signs in through each provider's library from the settings screen and checks the shared
 * callback, the server's user record and the saved login. Each test first gives one library a test
 * account, and noAccounts clears all four after every test so none carries over to the next. A
 * user id is a provider prefix plus the account id; for example, Kakao account 5 becomes KAKAO_5.
 * The last test cancels every provider and checks that no request reached the server.
 */
package com.dortator.exciting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.jalrania.dortatorFramework.MoreActivity;
import com.jalrania.platyFramework.ptyApi;
import com.kakao.auth.Session;
import com.nhn.android.naverlogin.OAuthLogin;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** L12: social sign-in from a ptyActivity of the app (the settings screen), through the sign-in stand-ins. */
public class SocialSignInTest extends AppTestBase {
    /**
     * One entry per callback, with the user id on success, so signedIn can demand exactly one
     * success.
     */
    private final List<String> got = new ArrayList<>();
    private final ptyApi.OnResult result = new ptyApi.OnResult() {
        public void onSuccess(JSONObject json) { got.add("ok " + json.optString("userId")); }
        public void onFail(JSONObject json) { got.add("fail"); }
        public void onError(JSONObject json) { got.add("error"); }
    };

    @After
    public void noAccounts() {
        Auth.setTestAccount(null, null, null);
        LoginManager.setTestAccount(null, null, null);
        OAuthLogin.setTestAccount(null, null, null);
        Session.setTestAccount(null, null, null);
    }

    /** The caller got the member; the server holds it, and the saved login is the one it keeps. */
    private void signedIn(String userId, String nickName) {
        settle();
        // Exactly one success with that id; a second call or a fail would change the list.
        assertEquals(List.of("ok " + userId), got);
        JSONObject u = server.user(userId);
        assertEquals(nickName, u.optString("nickName"));
        // Case is ignored for the stored id, but the saved password must match the server's
        // exactly.
        assertTrue(app.appConfig.get("userId").equalsIgnoreCase(userId));
        assertEquals(u.optString("password"), app.appConfig.get("userPassword"));
    }

    private void answerGoogle(MoreActivity more, int resultCode) {
        ShadowActivity.IntentForResult r = shadowOf(more).getNextStartedActivityForResult();
        // On OK the request intent itself is handed back as the result data; on cancel no data
        // comes back.
        shadowOf(more).receiveResult(r.intent, resultCode, resultCode == Activity.RESULT_OK ? r.intent : null);
    }

    @Test
    public void google() {
        Auth.setTestAccount("g1", "g@example.com", "Gee");
        MoreActivity more = openMore(null, null);
        more.ptySignInGoogle(result);
        answerGoogle(more, Activity.RESULT_OK);
        signedIn("GOOGLE_g1", "Gee");
    }

    @Test
    public void facebook() {
        // Argument order differs by library: Google and Naver take id, email, name, while Facebook
        // and Kakao take id, name, email.
        LoginManager.setTestAccount("f1", "Eff", "f@example.com");
        openMore(null, null).ptySignInFacebook(result);
        signedIn("FACEBOOK_f1", "Eff");
    }

    @Test
    public void naver() {
        OAuthLogin.setTestAccount("n1", "n@example.com", "Nay");
        openMore(null, null).ptySignInNaver(result);
        signedIn("NAVER_n1", "Nay");
    }

    @Test
    public void kakaotalk() {
        Session.setTestAccount(5L, "Kay", "k@example.com");
        openMore(null, null).ptySignInKakaotalk(result);
        signedIn("KAKAO_5", "Kay");
    }

    @Test
    public void cancelsSignNobodyIn() {
        MoreActivity more = openMore(null, null);
        // Requests sent so far; the cancels must add none.
        int sent = server.requests().size();
        more.ptySignInGoogle(result);
        answerGoogle(more, Activity.RESULT_CANCELED);
        more.ptySignInFacebook(result);
        settle();
        more.ptySignInNaver(result);
        settle();
        // Checked before the Kakao call, because a Kakao cancel finishes the screen.
        assertFalse(more.isFinishing());
        more.ptySignInKakaotalk(result);
        settle();
        assertEquals(List.of("fail", "fail", "fail"), got); // Google, Facebook and Naver tell their caller
        assertTrue(more.isFinishing()); // a Kakao cancel closes the screen
        assertEquals(sent, server.requests().size());
        // The saved login is still a guest.
        assertTrue(app.appConfig.get("userId").startsWith("GUEST_"));
    }
}
