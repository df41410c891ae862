/*
 * Opens the settings screen as a guest or as a member and checks its rows by their visible text,
 * the activities its rows start, and the user record on the test server. openMore signs in when
 * given credentials. A member gets profile and logout rows, and a guest gets the login row. The
 * push button flips both its own ON and OFF label and the user's pushReceived value at the server.
 */
package com.dortator.exciting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import com.jalrania.dortatorFramework.MoreActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** A12: the settings screen (MoreActivity) opened from MainActivity's top right. */
public class SettingsTest extends AppTestBase {

    @Test
    public void guestSeesLoginVersionAskTermsAndNotices() throws Exception {
        MoreActivity more = openMore(null, null);
        // The guest's full text list, in order; the version row shows the app's versionName.
        assertEquals(List.of("Back", "설정", "Log in", "Version", "현재 : 1.0", "Notices", "Contact us", "Terms of service",
                "Push notifications", "ON"), visibleTexts(more));
        more.findViewById(R.id.llAsk).performClick();
        // The contact row opens the configured ask address, and the terms row opens the server's
        // /app/terms/ path.
        assertEquals("https://example.com/ask", shadowOf(more).getNextStartedActivity().getDataString());
        more.findViewById(R.id.llTerms).performClick();
        String terms = shadowOf(more).getNextStartedActivity().getDataString();
        assertEquals(server.url() + "/app/terms/", terms);
        more.findViewById(R.id.llNotice).performClick();
        settle();
        assertTrue(visibleTexts(more).containsAll(List.of("공지사항", "Welcome")));
    }

    @Test
    public void memberSeesProfileAndLogoutInsteadOfLogin() {
        List<String> shown = visibleTexts(openMore("member@example.com", "secret1"));
        assertTrue(shown.containsAll(List.of("Profile", "Log out")));
        assertFalse(shown.contains("Log in"));
    }

    @Test
    public void askWithoutUrlToastsAndOpensNothing() throws Exception {
        // An empty askUrl means no page: a toast is shown and no activity is started.
        server.config().put("askUrl", "");
        MoreActivity more = openMore(null, null);
        more.findViewById(R.id.llAsk).performClick();
        settle();
        assertEquals("준비중입니다", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(more).getNextStartedActivity());
    }

    @Test
    public void settingsOpenAgainAfterAnOfflineLogout() {
        MoreActivity more = openMore("member@example.com", "secret1");
        // The api points at a failing path, yet the reopened screen shows the login row, so logout
        // still takes effect locally.
        app.api.setApiUrl(server.url() + "/down");
        more.findViewById(R.id.llLogout).performClick();
        settle();
        more = open(new Intent(app, MoreActivity.class));
        assertTrue(visibleTexts(more).contains("Log in"));
        // Tapping push after the offline logout must not throw; nothing else is asserted.
        more.findViewById(R.id.btnPush).performClick();
    }

    @Test
    public void backFromOtherPushDataCloses() {
        launch(null, null, null);
        // A push for another board and an empty payload: in both cases the top-left back finishes
        // the screen.
        for (String push : List.of("{\"board\":{\"tableName\":\"common\",\"board\":\"board1\",\"id\":\"14\"}}", "{}")) {
            MoreActivity more = open(new Intent(app, MoreActivity.class).putExtra("pushData", push));
            more.findViewById(R.id.layoutTopLeft).performClick();
            assertTrue(push, more.isFinishing());
        }
    }

    @Test
    public void pushSwitchGoesOffAndOnAtTheServer() {
        MoreActivity more = openMore(null, null);
        Button push = more.findViewById(R.id.btnPush);
        // The test reads this object after each tap, so it relies on the server updating this same
        // instance.
        JSONObject me = server.user(app.appConfig.get("userId"));
        push.performClick();
        settle();
        assertEquals("OFF", push.getText().toString());
        // OFF stores pushReceived 0 and ON stores 1.
        assertEquals(0, me.optInt("pushReceived"));
        push.performClick();
        settle();
        assertEquals("ON", push.getText().toString());
        assertEquals(1, me.optInt("pushReceived"));
    }
}
