/*
 * Calls ptyApi and ptyAppConfig the way a screen would and checks the results. rec gives each call
 * a tag and records its outcome (ok, fail with the server's alertMsg, or error) plus the JSON it
 * got, in two maps sorted by tag. That way the outcomes of many calls can be compared as one
 * string whatever order the callbacks arrive in. Calls that need a logged-in member come after a
 * login and a settle, and auth codes are read back from the last mail in the server's outbox.
 */
package com.dortator.exciting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.preference.PreferenceManager;

import com.jalrania.platyFramework.ptyApi;
import com.jalrania.platyFramework.ptyAppConfig;
import com.kakao.usermgmt.response.model.UserProfile;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;
import java.util.TreeMap;

/** L10, L11: settings and API calls from a caller's screen, answered by the server stand-in. */
public class ApiTest extends AppTestBase {
    /**
     * TreeMap keeps the tags sorted, so got.toString() does not depend on callback order.
     */
    private final Map<String, String> got = new TreeMap<>();
    private final Map<String, JSONObject> json = new TreeMap<>();

    @Before
    public void openScreen() {
        Robolectric.buildActivity(ScreenHelpersTest.Screen.class).setup(); // ptyApi answers on the current screen
    }

    private ptyApi.OnResult rec(String tag) {
        return new ptyApi.OnResult() {
            public void onSuccess(JSONObject j) { put(tag, "ok", j); }
            public void onFail(JSONObject j) { put(tag, "fail " + j.optString("alertMsg"), j); }
            public void onError(JSONObject j) { put(tag, "error", j); }
        };
    }

    /**
     * Synchronized because TreeMap is not thread-safe and callbacks may come from other threads.
     */
    private synchronized void put(String tag, String outcome, JSONObject j) {
        got.put(tag, outcome);
        json.put(tag, j);
    }

    private static Bundle login() {
        Bundle b = new Bundle();
        b.putString("userId", "member@example.com");
        b.putString("userPassword", "secret1");
        return b;
    }

    private String code() {
        String m = server.outbox().get(server.outbox().size() - 1);
        // The last six characters of the newest mail are the auth code, e.g. "...: 123456" gives
        // "123456".
        return m.substring(m.length() - 6);
    }

    @Test
    public void callsReportSuccessFailAndError() {
        ptyApi api = app.api;
        api.get("/app/api/getMobileAppConfig/", null, rec("get"));
        api.get("/user/api/getUserInfo/", new Bundle(), rec("get guest"));
        api.get("/no/such/call/", new Bundle(), rec("get broken"));
        // The two-callback form; like the calls below, it also accepts a path without the leading
        // slash.
        api.get("app/api/getMobileAppConfig/", null, j -> put("get plain", "ok", j), j -> put("get plain", "fail", j));
        api.getFromURL(server.url() + "/app/api/getMobileAppConfig/", null, rec("url"));
        api.getFromURL(server.url() + "/nothing/", null, rec("url broken"));
        api.getSync("/user/api/isLogin/", null, rec("sync guest"));
        api.getSync("/no/such/call/", null, rec("sync broken"));
        // Lets the guest calls finish before the login below changes who the session belongs to.
        settle();
        api.post("user/api/login/", login(), rec("post"));
        settle();
        api.post("user/api/login/", new Bundle(), rec("post wrong"));
        api.post("no/such/call/", new Bundle(), rec("post broken"));
        // Sent after the login settled, so it reports ok where "sync guest" failed.
        api.getSync("/user/api/isLogin/", null, rec("sync"));
        api.getMobileAppConfigSync(rec("config sync"));
        assertEquals("Exciting", api.mobileAppConfig.get("appTitle")); // set when the call returns
        settle();
        // Sorted by tag; each fail carries the server's alertMsg.
        assertEquals("{config sync=ok, get=ok, get broken=error, get guest=fail Please log in first, get plain=ok, post=ok,"
                + " post broken=error, post wrong=fail The id or password is wrong, sync=ok, sync broken=error, sync guest=fail Not logged in, url=ok, url broken=error}", got.toString());
        assertEquals("Exciting", json.get("get").optJSONObject("item").optString("appTitle"));
        assertEquals("Member", json.get("sync").optString("nickName"));
        assertEquals("Exciting", api.mobileAppConfig.get("appTitle"));
    }

    @Test
    public void postAes256hmacSealsTheRequestAndOpensTheAnswer() {
        app.api.postAes256hmac("user/api/login/", login(), rec("sealed"));
        settle();
        assertEquals("ok", got.get("sealed"));
        assertEquals("Member", json.get("sealed").optString("nickName"));
        // The server opened the sealed form, so its recorded parameters show the plain password.
        assertEquals("secret1", server.requests().get(server.requests().size() - 1).params().get("userPassword"));
    }

    @Test
    public void userCallsAreAnsweredByTheServer() {
        ptyApi.User u = app.api.user;
        u.login("member@example.com", "secret1", rec("login"));
        // The login has to finish before userItem holds the member the calls below act on.
        settle();
        ptyApi.UserItem me = u.userItem;
        u.isLogin(rec("isLogin"));
        me.getUserInfo(rec("profile"));
        me.updateNickName("Maria", rec("nick"));
        me.updatePassword("secret1", "secret9", "secret9", rec("password"));
        me.updateAppConfig("theme", "dark", rec("config"));
        me.updatePushReceived(false, rec("push"));
        me.updateBirthday("2000-01-02", rec("birthday"));
        me.updateAge("30", rec("age"));
        me.updateMarried("Y", rec("married"));
        me.updateEmail_sendAuthCode("new@example.com", rec("mail"));
        settle();
        // The settle above put the mail with the code in the outbox before code() reads it.
        me.updateEmail_verifyAuthCode(code(), rec("mail code"));
        me.updatePhoneNumber_sendAuthCode("sms", "010-1111", rec("phone"));
        settle();
        me.updatePhoneNumber_verifyAuthCode(code(), rec("phone code"));
        settle();
        JSONObject m = server.user("member@example.com");
        // false for push is stored as "0".
        assertEquals("Maria secret9 dark 0 2000-01-02 30 Y new@example.com 010-1111", String.join(" ", m.optString("nickName"),
                m.optString("password"), m.optString("appConfig_theme"), m.optString("pushReceived"), m.optString("birthday"),
                m.optString("age"), m.optString("married"), m.optString("email"), m.optString("phoneNumber")));
        u.signSendPhoneAuthCode("sms", "010-2222", rec("sign phone"));
        settle();
        u.signVerifyPhoneAuthCode(code(), rec("sign code"));
        settle();
        me.updatePhoneNumberByAuth(rec("phone by auth"));
        settle();
        assertEquals("010-2222", m.optString("phoneNumber"));
        me.leave("secret9", rec("leave"));
        settle();
        assertNull(server.user("member@example.com"));
        // Double-brace initialisation fills the fields of an anonymous UserProfile.
        me.updateKakaoLogin(new UserProfile() {{ id = 77; nickname = "Kim"; email = "kim@example.com"; thumbnailImagePath = ""; uuid = "u77"; }}, rec("kakao"));
        settle();
        assertEquals("Kim", server.user("KAKAO_77").optString("nickName"));
        assertEquals("kakao_77", app.appConfig.get("userId"));
        // 19 distinct tags in this test, one per call.
        assertEquals(19, got.size());
        assertFalse(server.requests().stream().anyMatch(r -> r.query().contains("assword"))); // passwords go in the body
        // Any outcome other than ok fails, printing the whole map.
        assertFalse(got.toString(), got.values().stream().anyMatch(v -> !v.equals("ok")));
    }

    @Test
    public void appConfigKeepsPrefixedStringsBooleansAndInts() {
        ptyAppConfig c = app.appConfig;
        c.set("theme", "dark");
        c.set("sound", true);
        c.set("mute", false);
        c.set("size", 14);
        Map<String, ?> prefs = PreferenceManager.getDefaultSharedPreferences(app).getAll();
        // Every key gets the "ptyAppConfig_" prefix, and booleans are kept as 1 and 0.
        assertEquals("dark 1 0 14", prefs.get("ptyAppConfig_theme") + " " + prefs.get("ptyAppConfig_sound") + " "
                + prefs.get("ptyAppConfig_mute") + " " + prefs.get("ptyAppConfig_size"));
        assertTrue(c.getBoolean("sound"));
        assertFalse(c.getBoolean("mute") || c.getBoolean("theme"));
        assertEquals(14, c.getInt("size"));
        // A non-number reads as 0, and an unset key as "".
        assertEquals(0, c.getInt("theme"));
        assertEquals("", c.get("none"));
        assertTrue(c.exists("theme"));
        c.set("theme", "");
        // Setting "" makes exists false, the same as for a key never set.
        assertFalse(c.exists("theme") || c.exists("none"));
    }
}
