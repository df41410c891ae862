/*
 * Checks back-press handling on framework screens. A bare ptyActivity subclass shows a custom full
 * banner built from the test server's image, and each banner's close callback records its theme in
 * got, so a back press can be seen to close it. On MainActivity, launched with launch(null), a
 * back press raises a quit dialog whose visible texts and buttons are checked, first without an ad
 * and then with the server configured to put one in it.
 */
package com.dortator.exciting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.ads.NativeExpressAdView;
import com.jalrania.dortatorFramework.MainActivity;
import com.jalrania.platyFramework.R;
import com.jalrania.platyFramework.ptyActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** L13: ads from a ptyActivity (the rewarded video, AdMob and house full banners run through the app in BoardsTest, LaunchTest and DetailTest). */
public class AdsTest extends AppTestBase {
    /**
     * Filled by the banners' close callbacks, in the order they run.
     */
    private final List<Object> got = new ArrayList<>();

    /** A caller's plain screen. */
    public static class Plain extends ptyActivity {
    }

    private ImageView banner(Plain a, int theme) {
        // The callback's text carries the theme, so a test can tell which banner closed.
        a.ptyShowCustomFullBanner(theme, server.url() + "/img/fullbanner.png", "https://example.com/full", v -> got.add("closed " + theme));
        settle();
        ImageView iv = a.findViewById(R.id.iv);
        await(() -> iv.getAlpha() >= 1); // Picasso loads on its own threads
        assertNotNull(iv.getDrawable());
        // A delta of 0 requires the view to be fully opaque.
        assertEquals(1, iv.getAlpha(), 0);
        return iv;
    }

    @Test
    public void backClosesACustomFullBanner() {
        Plain a = Robolectric.buildActivity(Plain.class).setup().get();
        banner(a, 1);
        a.onBackPressed();
        // One back press closes the banner and runs its callback once.
        assertEquals(List.of("closed 1"), got);
    }

    private Dialog back(Activity a) {
        // settle runs before reading the dialog the back press raised.
        a.onBackPressed();
        settle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void backOnTheMainScreenAsksToQuit() {
        MainActivity a = launch(null);
        Dialog d = back(a);
        // The exact list checks title, question and both buttons, and that nothing else is
        // visible.
        assertEquals(List.of("안내", "종료하시겠습니까?", "예", "아니오"), visibleTexts(d.getWindow().getDecorView()));
        d.findViewById(R.id.btnNo).performClick();
        // No dismisses the dialog and leaves the screen running; the next back press raises a new
        // dialog.
        assertFalse(d.isShowing() || a.isFinishing());
        back(a).findViewById(R.id.btnYes).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void quitDialogCarriesAnAdWhenConfigured() throws Exception {
        // Set before launch; with the ad the dialog drops its title, so the list below no longer
        // starts with "안내".
        server.config().put("admob_before_quit_pop", 1).put("admob_before_quit_pop_adid", "ca-app-pub-1/4");
        MainActivity a = launch(null);
        Dialog d = back(a);
        assertEquals(List.of("종료하시겠습니까?", "예", "아니오"), visibleTexts(d.getWindow().getDecorView()));
        assertTrue(((ViewGroup) d.findViewById(R.id.llAdmob)).getChildAt(0) instanceof NativeExpressAdView);
    }
}
