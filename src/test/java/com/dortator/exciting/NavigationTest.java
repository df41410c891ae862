/*
 * Exercises the framework's fragment navigation history, the splash base class and the fragment
 * host base class, through small subclasses declared here. The history test calls the statically
 * imported navigation manager on a launched main screen and checks each step through
 * getCurrentFragment, current_param and check_prev_step. Splash tests first load the app config
 * with a synchronous call, then build a Splash with a delay and a next screen and move the clock
 * with advance. The last test builds Host and checks its root fragment, its texts and the exit
 * dialog on back.
 */
package com.dortator.exciting;

import static com.jalrania.platyFramework.ptyFragmentNavigationManager.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.jalrania.dortatorFramework.MainActivity;
import com.jalrania.platyFramework.R;
import com.jalrania.platyFramework.ptyApi;
import com.jalrania.platyFramework.ptyFragment;
import com.jalrania.platyFramework.ptyFragmentActivity;
import com.jalrania.platyFramework.ptyIntroActivity;
import com.jalrania.platyFramework.ptyNoticeBoardFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** L6-L8: navigation history, the splash screen and the fragment host, as callers use them. */
public class NavigationTest extends AppTestBase {
    /**
     * Holds the config callback's entry and the onFinish argument; a fresh list for each test.
     */
    private final List<Object> got = new ArrayList<>();

    /** A caller's splash screen. */
    public static class Splash extends ptyIntroActivity {
    }

    /** A caller's fragment screen: its layout holds mainFragment, its root is the notice board. */
    public static class Host extends ptyFragmentActivity {
        public Host() {
            // Sets the layout in the constructor, before setup creates the activity's views.
            ptySetContentViewId(R.layout.more_activity);
        }

        @Override
        public Fragment getRootFragment(int index) {
            // Every index gets a new notice board fragment.
            return new ptyNoticeBoardFragment();
        }
    }

    @Test
    public void historyGoesForwardBackAndClears() {
        MainActivity a = launch(null);
        Fragment first = new ptyFragment(), second = new ptyFragment();
        next_step(a, first, "p1", true);
        // With a single step there is nothing to go back to.
        assertFalse(check_prev_step(a));
        next_step(a, second, "p2", true);
        assertSame(second, getCurrentFragment());
        assertEquals("p2", current_param);
        assertTrue(check_prev_step(a));
        // Set so the test can see that going back clears the extra data.
        current_extra_data = "stale";
        assertTrue(prev_step(a));
        assertSame(first, getCurrentFragment());
        assertEquals("p1", current_param);
        assertNull(current_extra_data);
        // At the first step, prev_step returns false.
        assertFalse(prev_step(a));
        next_step(a, second, "p2", true);
        // clearTop drops the earlier history but keeps the current step.
        clearTop();
        assertSame(second, getCurrentFragment());
        assertFalse(check_prev_step(a));
        // Clearing twice is allowed. Afterwards there is no current fragment and no way back.
        clear();
        clear();
        assertNull(getCurrentFragment());
        assertFalse(check_prev_step(a) || prev_step(a));
        Fragment third = new ptyFragment();
        next_step(a, first, "p1", true);
        // false keeps this step out of the history, so going back from third lands on first.
        next_step(a, second, "p2", false);
        next_step(a, third, "p3", true);
        assertTrue(prev_step(a)); // the step without history is not gone back to
        assertSame(first, getCurrentFragment());
        // With a no-history step as the current one, going back also lands on first.
        next_step(a, second, "p2", false);
        assertTrue(prev_step(a));
        assertSame(first, getCurrentFragment());
    }

    private void loadConfig() {
        // On success, "config" becomes got's first entry, which is why the onFinish test reads
        // index 1.
        app.api.getMobileAppConfigSync(new ptyApi.OnResult() {
            public void onSuccess(JSONObject json) { got.add("config"); }
            public void onFail(JSONObject json) { }
            public void onError(JSONObject json) { }
        });
        settle();
    }

    private Splash splash(int delay, ptyIntroActivity.onFinish onFinish) {
        ActivityController<Splash> c = Robolectric.buildActivity(Splash.class);
        // Delay and next screen are set on the unstarted activity, before setup runs its
        // lifecycle.
        c.get().ptySetDelayTime(delay);
        c.get().ptySetNextActivity(MainActivity.class);
        if (onFinish != null) c.get().ptySetOnFinish(onFinish);
        return c.setup().get();
    }

    private static String nextName(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // Consumes the next started intent; null when no screen was started.
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void splashWaitsItsDelayThenOpensTheNextScreen() throws Exception {
        // An empty intro image URL, so the splash only waits and then moves on.
        server.config().put("introImageFullUrl", "");
        loadConfig();
        Splash s = splash(1000, null);
        // 900 ms is short of the 1000 ms delay; 200 ms more passes it.
        advance(900);
        assertNull(nextName(s));
        advance(200);
        assertEquals(MainActivity.class.getName(), nextName(s));
        assertTrue(s.isFinishing());
        // A second splash with the same delay opens the next screen right after setup, without
        // advancing the clock.
        s = splash(1000, null);
        assertEquals(MainActivity.class.getName(), nextName(s));
        assertTrue(s.isFinishing());
        assertTrue(Robolectric.buildActivity(Splash.class).setup().get().isFinishing()); // no next screen set
    }

    @Test
    public void splashLeftBeforeItsDelayOpensNothing() throws Exception {
        server.config().put("introImageFullUrl", "");
        loadConfig();
        ActivityController<Splash> c = Robolectric.buildActivity(Splash.class);
        c.get().ptySetDelayTime(500);
        c.get().ptySetNextActivity(MainActivity.class);
        // Destroyed before its 500 ms delay, so advancing past the delay starts nothing.
        c.setup().pause().stop().destroy();
        advance(600);
        assertNull(nextName(c.get()));
    }

    @Test
    public void splashShowsTheIntroImageThenCallsOnFinishInstead() {
        loadConfig();
        // With onFinish set, the callback gets a Handler, and the splash neither starts a screen
        // nor finishes.
        Splash s = splash(500, got::add);
        advance(600);
        assertTrue(got.get(1) instanceof Handler);
        ImageView iv = s.findViewById(R.id.ivBackground);
        for (int i = 0; i < 50 && iv.getDrawable() == null; i++) advance(100); // Glide loads on its own threads
        assertNotNull(iv.getDrawable());
        assertNull(nextName(s));
        assertFalse(s.isFinishing());
    }

    @Test
    public void splashWithoutAppConfigFinishesWithAToast() {
        // Without a loaded config, the splash finishes at once and toasts the connection message.
        Splash s = Robolectric.buildActivity(Splash.class).setup().get();
        assertTrue(s.isFinishing());
        assertEquals("현재 접속이 불안정하여 실행 할 수 없습니다. 잠시 후 다시 시도해주세요.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fragmentHostShowsItsRootAndBackAtTheRootLeaves() {
        Host h = Robolectric.buildActivity(Host.class).setup().get();
        settle();
        // The root fragment sits in mainFragment from the Host layout.
        Fragment root = h.getSupportFragmentManager().findFragmentById(R.id.mainFragment);
        assertTrue(root instanceof ptyNoticeBoardFragment);
        // These texts come from the notice board items the server returns; on failure, the message
        // lists what was visible.
        assertTrue(visibleTexts(h).toString(), visibleTexts(h).containsAll(List.of("Spring event", "Welcome")));
        // Back at the root asks before leaving, and yes finishes the host.
        h.onBackPressed();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(visibleTexts(d.getWindow().getDecorView()).contains("종료하시겠습니까?"));
        d.findViewById(R.id.btnYes).performClick();
        assertTrue(h.isFinishing());
    }
}
