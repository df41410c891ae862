/*
 * Drives the settings screen, MoreActivity, as a user would: type fills a field, tap clicks a view
 * and then calls settle before anything is read. Results are read from the latest toast or dialog,
 * from the texts on screen, from the test server's stored users, requests and outbox, and from
 * app.appConfig. Most tests start a new device on the login screen through openLogin, while the
 * profile tests start already logged in through openMore with a member's id and password. The
 * Kakao test account is cleared after each test so a test that sets one does not log in a later
 * one.
 */
package com.dortator.exciting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrania.dortatorFramework.MoreActivity;
import com.jalrania.platyFramework.ptyDeviceUuidFactory;
import com.kakao.auth.Session;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import stubserver.ApiServer;

/** A13-A17: login, sign-up, password reset, profile and logout, from the settings screen. */
public class AccountTest extends AppTestBase {
    private MoreActivity more;

    @After
    public void noKakaoAccount() {
        // Without an account the Kakao login ends in a cancel, which
        // kakaoCancelClosesSettingsWithoutARequest depends on.
        Session.setTestAccount(null, null, null);
    }

    /**
     * Sets the text directly, without key events.
     */
    private void type(int id, String text) {
        ((TextView) more.findViewById(id)).setText(text);
    }

    private void tap(int id) {
        more.findViewById(id).performClick();
        settle();
    }

    private String dialog() {
        // Reads the message view of the most recently shown dialog.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtContent)).getText().toString();
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** A new device (its guest) opens settings and then the login screen. */
    private void openLogin() {
        more = openMore(null, null);
        tap(R.id.layoutLogin);
    }

    private void logIn(String id, String password) {
        openLogin();
        type(R.id.edtUserId, id);
        type(R.id.edtUserPassword, password);
        tap(R.id.btnLogin);
    }

    @Test
    public void loginReplacesTheScreenWithSettings() {
        logIn("member@example.com", "secret1");
        assertEquals("로그인 되었습니다", toast());
        // A successful login turns the same screen into the settings, now with Profile and Log
        // out, and stores the id as userId.
        assertTrue(visibleTexts(more).containsAll(List.of("설정", "Profile", "Log out")));
        assertEquals("member@example.com", app.appConfig.get("userId"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        logIn("member@example.com", "wrong");
        assertEquals("The id or password is wrong", toast());
        assertTrue(visibleTexts(more).contains("로그인"));
        tap(R.id.layoutTopLeft); // back to the settings, still the device guest
        List<String> shown = visibleTexts(more);
        // The shown list is the failure message, so a failing run prints what was on screen.
        assertTrue(shown.toString(), shown.contains("Log in"));
        assertFalse(shown.contains("Profile") || shown.contains("Log out"));
    }

    @Test
    public void notUseSignInEmailLeavesOnlyKakao() throws Exception {
        // Set before the login screen opens; the exact list means any extra visible text, such as
        // an e-mail form, fails the test.
        server.config().put("notUseSignInEmail", 1);
        openLogin();
        assertEquals(List.of("Back", "로그인", "Log in with Kakao"), visibleTexts(more));
    }

    @Test
    public void kakaoLoginThenTheProfileRefusesANewPicture() {
        // The server keeps this Kakao member as "KAKAO_77", while the app stores "kakao_77" as its
        // userId.
        Session.setTestAccount(77L, "Kay", "kay@example.com");
        openLogin();
        tap(R.id.llLoginKakao);
        assertEquals("로그인 되었습니다", toast());
        assertTrue(more.isFinishing());
        assertEquals("Kay", server.user("KAKAO_77").optString("nickName"));
        assertEquals("kakao_77", app.appConfig.get("userId"));
        // The settings screen finished after the login, so a fresh one is built to reach the
        // profile.
        more = Robolectric.buildActivity(MoreActivity.class).setup().get(); // settings opened again
        tap(R.id.llProfile);
        // The password section is hidden for Kakao members, and tapping the photo gives a refusal
        // toast without starting any activity.
        assertEquals(View.GONE, more.findViewById(R.id.llPassword).getVisibility());
        tap(R.id.ivTakePhoto);
        assertEquals("카카오톡 로그인은 프로필 사진을 변경할 수 없습니다", toast());
        assertNull(shadowOf(more).getNextStartedActivity());
    }

    @Test
    public void kakaoCancelClosesSettingsWithoutARequest() {
        openLogin();
        // The count before the tap; an unchanged count afterwards shows no request was sent.
        int sent = server.requests().size();
        tap(R.id.llLoginKakao);
        assertTrue(more.isFinishing());
        assertEquals(sent, server.requests().size());
    }

    /**
     * The first password is "pw1"; password2 lets a test make the confirmation match or not.
     */
    private void fillSignUp(String password2) {
        openLogin();
        tap(R.id.tvSign);
        type(R.id.edtEmail, "new@example.com");
        type(R.id.edtNickName, "Newbie");
        type(R.id.edtUserPassword1, "pw1");
        type(R.id.edtUserPassword2, password2);
    }

    @Test
    public void signUpWithTermsAgreedLogsTheNewMemberIn() {
        fillSignUp("pw1");
        tap(R.id.btnSign);
        // No tap on the terms is needed here, so a new form starts with the terms agreed.
        assertEquals("회원 가입을 축하드립니다", dialog());
        assertTrue(visibleTexts(more).contains("Log out"));
        JSONObject u = server.user("new@example.com");
        assertEquals("Newbie", u.optString("nickName"));
        assertEquals("pw1", u.optString("password"));
        assertEquals("new@example.com", app.appConfig.get("userId"));
        assertFalse(server.requests().stream().anyMatch(r -> r.query().contains("assword"))); // passwords go in the body
    }

    @Test
    public void signUpRefusedWithoutTermsThenByTheServer() {
        fillSignUp("pw2");
        // Clears the agreement; tapping ivAgreeTerms below gives it again.
        tap(R.id.tvAgreeTerms);
        tap(R.id.btnSign);
        assertEquals("약관에 동의하셔야 합니다", dialog());
        // No sign-up request is made while the terms are unagreed.
        assertFalse(server.requests().stream().anyMatch(r -> r.path().endsWith("signMobileAppEmailNickName")));
        tap(R.id.ivAgreeTerms);
        tap(R.id.btnSign);
        // Once the terms are agreed, the mismatched "pw1"/"pw2" pair reaches the server, which
        // refuses it and creates no member.
        assertEquals("The passwords do not match", dialog());
        assertNull(server.user("new@example.com"));
    }

    @Test
    public void resetPasswordForAKnownAndAnUnknownMember() {
        openLogin();
        tap(R.id.tvFindPassword);
        type(R.id.edtNickName, "Member");
        type(R.id.edtEmail, "member@example.com");
        tap(R.id.btnFindPassword);
        assertEquals("A new password has been sent to member@example.com", dialog());
        // The server set a new password and mailed it; the only outbox entry names it.
        String pw = server.user("member@example.com").optString("password");
        assertEquals(List.of("To: member@example.com\nYour new password: " + pw), server.outbox());
        // The e-mail stays as typed before and only the nickname changes, so the pair matches no
        // member and no second mail is sent.
        type(R.id.edtNickName, "Nobody");
        tap(R.id.btnFindPassword);
        assertEquals("No member has this nickname and e-mail", dialog());
        assertEquals(1, server.outbox().size());
    }

    @Test
    public void profileSavesNicknameAndPassword() {
        // Starts already logged in as this member, skipping the login screen.
        more = openMore("member@example.com", "secret1");
        tap(R.id.llProfile);
        assertTrue(visibleTexts(more).containsAll(List.of("프로필 설정", "member@example.com", "Member")));
        type(R.id.edtNickName, "Star");
        type(R.id.edtOldPassword, "secret1");
        type(R.id.edtPassword1, "secret9");
        type(R.id.edtPassword2, "secret9");
        tap(R.id.btnUpdate);
        assertEquals("Saved", toast());
        JSONObject u = server.user("member@example.com");
        assertEquals("Star", u.optString("nickName"));
        assertEquals("secret9", u.optString("password"));
        assertEquals("secret9", app.appConfig.get("userPassword"));
        assertFalse(server.requests().stream().anyMatch(r -> r.query().contains("assword")));
    }

    @Test
    public void pictureFromTheGalleryIsUploadedAndShown() {
        more = openMore("member@example.com", "secret1");
        tap(R.id.llProfile);
        // With the permission already granted, the photo tap opens the picker directly.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        tap(R.id.ivTakePhoto);
        ShadowActivity.IntentForResult pick = shadowOf(more).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        HostMedia.picture = new File("stubs/stubserver/img/item1.png").getAbsolutePath();
        // Robolectric registers HostMedia as the MediaStore provider, so the app's lookup of the
        // picked content URI is answered by it, using the PNG path set just above.
        Robolectric.setupContentProvider(HostMedia.class, MediaStore.AUTHORITY);
        // Delivers the picker's result as if the user had chosen an image.
        shadowOf(more).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        settle();
        assertEquals("The picture has been changed", toast());
        assertTrue(server.user("member@example.com").optString("profileImageUrl").contains("/upload/"));
        assertTrue(((ImageView) more.findViewById(R.id.ivProfile)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void logoutLogsTheDeviceGuestInToastsAndCloses() {
        logIn("member@example.com", "secret1");
        // The guest id is "GUEST_" plus the device UUID, the same after login because the UUID is
        // kept in the settings.
        String guest = "GUEST_" + new ptyDeviceUuidFactory(app).getDeviceUuid();
        tap(R.id.llLogout);
        assertEquals("로그아웃 되었습니다", toast());
        assertTrue(more.isFinishing());
        assertEquals(guest, app.appConfig.get("userId"));
        // Logging out sends a login for the device guest as its last request.
        ApiServer.Req last = server.requests().get(server.requests().size() - 1);
        assertEquals("/user/api/login", last.path());
        assertEquals(guest, last.params().get("userId"));
    }
}
