/*
 * Runs the intro screen's start-up paths against the test server. It covers guest sign-up on a new
 * device, login with a saved id, failures of config, sign-up, login and user info, the intro
 * delay, full-screen ads, and opening a detail screen from push data or a pfw link. Tests read the
 * server's recorded requests and the saved app config to see what the app sent and stored, and
 * take each next screen from the intro's shadow. Several tests point the API at the server's /down
 * path. Two of them hold the server's monitor so the URL changes exactly between two requests.
 */
package com.dortator.exciting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.ads.AdView;
import com.jalrania.dortatorFramework.DetailActivity;
import com.jalrania.dortatorFramework.IntroActivity;
import com.jalrania.dortatorFramework.MainActivity;
import com.jalrania.platyFramework.ptyUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;

public class LaunchTest extends AppTestBase {

    @Test
    public void newDeviceSignsUpAsGuestAndReachesMain() {
        ActivityController<IntroActivity> intro = Robolectric.buildActivity(IntroActivity.class).setup();
        assertNotNull(intro.get().findViewById(R.id.ivBackground));
        // Once the intro has started its next screen, sign-up has saved a GUEST_ id, and the
        // server knows that user.
        assertTrue(await(() -> shadowOf(intro.get()).peekNextStartedActivity() != null));
        String userId = app.appConfig.get("userId");
        assertTrue(userId, userId.startsWith("GUEST_"));
        assertNotNull(server.user(userId));
        // The notification colour from the server's config is readable through ptyUtils.getConfig.
        assertEquals("#2e7d32", ptyUtils.getConfig(app, "notificationColor"));
        assertNotNull(((ImageView) intro.get().findViewById(R.id.ivBackground)).getDrawable());
        // getNextStartedActivity consumes the intent that peekNextStartedActivity only looked at.
        Intent next = shadowOf(intro.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(intro.get().isFinishing());
    }

    @Test
    public void savedIdLogsIn() {
        // A saved member account logs in straight away; the loop below checks that no guest
        // sign-up was requested.
        Intent next = launch("member@example.com", "secret1", null);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Member", app.api.user.userItem.getNickName());
        for (ApiServer.Req r : server.requests()) assertFalse(r.path(), r.path().contains("signMobileAppGuest"));
    }

    @Test
    public void configFailureToastsAndEnds() {
        // From here every API call fails, starting with the config request.
        app.api.setApiUrl(server.url() + "/down");
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        advance(1000);
        assertNull(shadowOf(intro).getNextStartedActivity());
        assertEquals("현재 접속이 불안정하여 실행 할 수 없습니다. 잠시 후 다시 시도해주세요.", ShadowToast.getTextOfLatestToast());
        // With no config, the intro toasts, kills its own process and saves no user id.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertEquals("", app.appConfig.get("userId"));
    }

    @Test
    public void refusedLoginClearsSavedIdAndRestartsIntro() throws Exception {
        // A refused login sends the app back to the intro instead of main and clears the saved id.
        Intent again = launch("member@example.com", "wrong", null);
        assertEquals(IntroActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("", app.appConfig.get("userId"));
        // Relaunching with that intro intent and no saved id signs up as a guest and reaches main.
        assertEquals(MainActivity.class.getName(), launch(null, null, again).getComponent().getClassName());
        assertTrue(app.appConfig.get("userId").startsWith("GUEST_"));
    }

    @Test
    public void guestSignUpErrorGoesOnToTheLogin() throws Exception {
        // With no intro show time, the next request follows the config answer at once.
        server.config().put("intro_show_time", 0);
        IntroActivity intro;
        synchronized (server) { // the stand-in holds its answers until here; the connection drops after the config request
            intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
            // Waits up to about 5 s (500 × 10 ms) for the config request, then breaks the URL
            // while the server still holds its answer, so the sign-up that follows fails.
            for (int n = 0; n < 500 && server.requests().isEmpty(); n++) Thread.sleep(10);
            app.api.setApiUrl(server.url() + "/down");
        }
        assertTrue(await(intro::isFinishing));
        // After the sign-up error the intro still tries to log in, and that last request goes to
        // the /down path.
        assertEquals("/down/user/api/login", server.requests().get(server.requests().size() - 1).path());
    }

    @Test
    public void userInfoErrorToastsAndEnds() throws Exception {
        server.config().put("intro_show_time", 0);
        // Saved credentials make the intro log in rather than sign up as a guest.
        app.appConfig.set("userId", "member@example.com");
        app.appConfig.set("userPassword", "secret1");
        IntroActivity intro;
        synchronized (server) { // the stand-in holds its answers until here
            intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        }
        for (int n = 0; n < 500 && appThreadsBusy(); n++) Thread.sleep(10); // the config's answer waits on the main looper
        shadowOf(Looper.getMainLooper()).idle();
        // After idling the looper, waits until the second request, the login, has arrived and been
        // handled, so only the user-info request meets the broken URL.
        for (int n = 0; n < 500 && (server.requests().size() < 2 || appThreadsBusy()); n++) Thread.sleep(10); // so does the login's
        app.api.setApiUrl(server.url() + "/down"); // the connection drops after the login
        assertTrue(await(() -> ShadowProcess.wasKilled(Process.myPid())));
        assertEquals("현재 접속이 불안정하여 실행 할 수 없습니다. 잠시 후 다시 시도해주세요.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(intro).getNextStartedActivity());
    }

    @Test
    public void introWaitsShowTimeThenShowsAdmobFullAd() throws Exception {
        // A 2000 ms show time plus an ad unit for the full-screen ad after the intro.
        server.config().put("intro_show_time", 2000).put("admob_after_intro_full", 1).put("admob_after_intro_full_adid", "ca-intro");
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // At 1500 ms the show time has not passed, so no screen has started yet.
        advance(1500);
        assertNull(shadowOf(intro).getNextStartedActivity());
        assertTrue(await(() -> shadowOf(intro).peekNextStartedActivity() != null));
        ViewGroup rl = intro.findViewById(R.id.rl);
        // The ad view is added as the last child of the intro's root layout before main starts.
        assertTrue(rl.getChildAt(rl.getChildCount() - 1) instanceof AdView);
        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Sets up the house full-screen banner with the given theme. The banner image loads and main
     * does not start until the banner is closed.
     */
    private IntroActivity houseBanner(int theme) throws Exception {
        server.config().put("admob_after_intro_full", 1).put("admob_after_intro_full_adid", "ca-intro")
                .put("fullAdvertiseType", 1).put("fullAdvertiseThemeType", theme);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        advance(1000);
        assertNull(shadowOf(intro).getNextStartedActivity());
        assertTrue(await(() -> ((ImageView) intro.findViewById(R.id.iv)).getDrawable() != null));
        return intro;
    }

    @Test
    public void houseFullBannerTheme1() throws Exception {
        IntroActivity intro = houseBanner(1);
        // In theme 1, OK opens the banner's link and close continues to main.
        intro.findViewById(R.id.btnOk).performClick();
        assertEquals(Uri.parse("https://example.com/full"), shadowOf(intro).getNextStartedActivity().getData());
        intro.findViewById(R.id.btnClose).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void houseFullBannerTheme2() throws Exception {
        IntroActivity intro = houseBanner(2);
        // In theme 2, the image itself opens the link and llClose continues to main.
        intro.findViewById(R.id.iv).performClick();
        assertEquals(Uri.parse("https://example.com/full"), shadowOf(intro).getNextStartedActivity().getData());
        intro.findViewById(R.id.llClose).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pushDataForBoardOpensDetail() throws Exception {
        // Push payload naming board1 item 14; the detail screen then shows that story.
        String push = "{\"board\":{\"tableName\":\"common\",\"board\":\"board1\",\"id\":\"14\"}}";
        Intent next = launch(null, null, new Intent(app, IntroActivity.class).putExtra("pushData", push));
        assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
        DetailActivity d = open(next);
        assertTrue(visibleTexts(d).contains("Story 14"));
        // A detail screen opened from outside the app is flagged to show an ad when it finishes.
        assertTrue(d.showAdMobAtFinish);
    }

    @Test
    public void pfwLinkOpensDetail() throws Exception {
        // A pfw link carries the board and the item id as query parameters.
        Intent next = launch(null, null, new Intent(Intent.ACTION_VIEW, Uri.parse("pfw://open?board=board1&id=13")));
        assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
        DetailActivity d = open(next);
        assertTrue(visibleTexts(d).contains("Story 13"));
        assertTrue(d.showAdMobAtFinish);
    }
}
