/*
 * Hands Firebase messages straight to ptyFirebaseMessagingService and reads the results from the
 * notification manager, the stored config and the test server. The type in the message's data
 * decides whether a notification is posted or the badge count kept in config under badgeCount
 * changes. Token refresh goes through ptyFirebaseInstanceIDService and is checked both locally and
 * on the server. The last test builds the push popup activity by hand, using the id of a
 * notification that was really posted.
 */
package com.dortator.exciting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.jalrania.dortatorFramework.IntroActivity;
import com.jalrania.platyFramework.ptyFirebaseInstanceIDService;
import com.jalrania.platyFramework.ptyFirebaseMessagingService;
import com.jalrania.platyFramework.ptyFragmentNavigationManager;
import com.jalrania.platyFramework.ptyMainActivity;
import com.jalrania.platyFramework.ptyPushPopupActivity;
import com.jalrania.platyFramework.ptyUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushTest extends AppTestBase {

    /**
     * Always sends a title and body and adds the data entry only when one is given; each call
     * creates a new service, and settle lets queued work finish before the asserts.
     */
    private void push(String data) {
        Map<String, String> m = new HashMap<>();
        m.put("title", "News");
        m.put("content", "Body");
        if (data != null) m.put("data", data);
        Robolectric.buildService(ptyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(m));
        settle();
    }

    private List<Notification> shown() {
        // Every notification posted so far in this test.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private String badge() {
        // The count is stored as a string, so tests compare it with "1", "5" and so on.
        return ptyUtils.getConfig(app, "badgeCount");
    }

    private void refreshToken() {
        Robolectric.buildService(ptyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        settle();
    }

    @Test
    public void pushAfterStartPostsNotificationThatOpensIntro() throws Exception {
        // Server config turns on ongoing and top priority; the test checks both on the posted
        // notification.
        server.config().put("notificationOngoing", "1").put("notificationPriority", "1");
        launch(null);
        // imageUrl points at the test server, and the result must carry a picture under
        // EXTRA_PICTURE.
        String data = "{\"type\":\"board\",\"imageUrl\":\"" + server.url() + "/img/intro.png\"}";
        push(data);
        Notification n = shown().get(0);
        assertEquals("News", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Body", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("storyshareChannel2", n.getChannelId());
        assertNotNull(n.extras.get(Notification.EXTRA_PICTURE));
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(Color.parseColor("#2e7d32"), n.color);
        assertEquals(Notification.PRIORITY_MAX, n.priority);
        // Tapping opens IntroActivity with the raw data string, unchanged, under pushData.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(IntroActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(data, tap.getStringExtra("pushData"));
        // Starting with no count, one shown notification makes the badge 1.
        assertEquals("1", badge());
    }

    @Test
    public void pushWithoutSettingsOrImageShowsBigTextAndRaisesBadge() {
        // Badge 4 plus this push gives 5; a colour that cannot be parsed leaves COLOR_DEFAULT.
        ptyUtils.setConfig(app, "badgeCount", "4");
        ptyUtils.setConfig(app, "notificationColor", "greenish");
        // With no imageUrl the body goes into big text, and with no server settings the
        // notification is neither ongoing nor raised in priority.
        push("{\"type\":\"notice\"}");
        Notification n = shown().get(0);
        assertEquals("Body", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(0, n.flags & Notification.FLAG_ONGOING_EVENT);
        assertEquals(Notification.PRIORITY_DEFAULT, n.priority);
        assertEquals(Notification.COLOR_DEFAULT, n.color);
        assertEquals("5", badge());
    }

    @Test
    public void badgeCommandsSetCountAndBroadcastItWithoutNotification() {
        // forceBadge sets 7, increaseBadgeCount adds 2 for 9, and clearBadgeCount sets 0; each
        // sends one broadcast carrying the new count and no notification.
        push("{\"type\":\"forceBadge\",\"count\":7}");
        push("{\"type\":\"increaseBadgeCount\",\"count\":2}");
        assertEquals("9", badge());
        push("{\"type\":\"clearBadgeCount\"}");
        assertEquals("0", badge());
        List<Integer> sent = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            // Each broadcast names IntroActivity as the class the badge belongs to.
            assertEquals(IntroActivity.class.getName(), i.getStringExtra("badge_count_class_name"));
            sent.add(i.getIntExtra("badge_count", -1));
        }
        assertEquals(List.of(7, 9, 0), sent);
        // Data that is not JSON and a push with no data at all both post nothing and leave the
        // badge at 0.
        push("{not json");
        push(null); // no "data" entry
        assertTrue(shown().isEmpty());
        assertEquals("0", badge());
    }

    @Test
    public void tokenRefreshReachesLoggedInUserOnServer() {
        launch(null);
        refreshToken();
        String token = FirebaseInstanceId.getInstance().getToken();
        // After launch there is a logged-in user, so the new token is kept in appConfig and also
        // sent to the server under appConfig_androidPushToken.
        assertEquals(token, app.appConfig.get("pushToken"));
        assertEquals(token, server.user(app.appConfig.get("userId")).optString("appConfig_androidPushToken"));
    }

    @Test
    public void tokenRefreshWithoutUserOnlyStoresItLocally() {
        refreshToken();
        assertEquals(FirebaseInstanceId.getInstance().getToken(), app.appConfig.get("pushToken"));
        // Without launch there is no user, so the token stays local and no request reaches the
        // server.
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void popupShowsPushAndOkCancelsItAndOpensMain() {
        // Empties the static fragment navigation before the popup is built.
        if (ptyFragmentNavigationManager.getCurrentFragment() != null) ptyFragmentNavigationManager.clear();
        push("{\"type\":\"notice\"}");
        // The popup gets the id of the real notification, so OK can cancel that very one.
        int id = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications()[0].getId();
        Intent i = new Intent(app, ptyPushPopupActivity.class).putExtra("title", "News").putExtra("notificationId", id);
        Activity popup = Robolectric.buildActivity(ptyPushPopupActivity.class, i).setup().get();
        assertEquals("News", ((TextView) popup.findViewById(R.id.txtContent)).getText().toString());
        popup.findViewById(R.id.btnOk).performClick();
        assertTrue(shown().isEmpty());
        // OK also starts the main activity and finishes the popup.
        assertEquals(ptyMainActivity.class.getName(), shadowOf(popup).getNextStartedActivity().getComponent().getClassName());
        assertTrue(popup.isFinishing());
    }
}
