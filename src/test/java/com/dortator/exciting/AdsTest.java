package com.dortator.exciting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.jalrania.dortatorFramework.MainActivity;
import com.jalrania.platyFramework.R;
import com.jalrania.platyFramework.ptyActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** L13: ads from a ptyActivity, with the ad stand-ins and the server's house banners. */
public class AdsTest extends AppTestBase {
    private final List<Object> got = new ArrayList<>();

    /** A caller's plain screen. */
    public static class Plain extends ptyActivity {
    }

    @Test
    public void rewardedVideoShowsTheLoadingBarThenCallsBackWhenRewarded() {
        MainActivity a = launch(null);
        a.ptyShowRewardAdmob("ca-app-pub-1/2", v -> got.add("rewarded"));
        View bar = a.findViewById(R.id.pty_loading_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        settle();
        assertEquals(List.of("rewarded"), got);
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void adMobFullBannerShowsTheAdThenCallsBackAndEnds() {
        Plain a = Robolectric.buildActivity(Plain.class).setup().get();
        a.ptyShowAdmobFullBanner("ca-app-pub-1/3", v -> got.add("closed"));
        ViewGroup content = a.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof AdView);
        settle();
        assertEquals(List.of("closed"), got);
        assertTrue(a.isFinishing());
    }

    private ImageView banner(Plain a, int theme) {
        a.ptyShowCustomFullBanner(theme, server.url() + "/img/fullbanner.png", "https://example.com/full", v -> got.add("closed " + theme));
        settle();
        ImageView iv = a.findViewById(R.id.iv);
        for (int i = 0; i < 50 && iv.getAlpha() < 1; i++) advance(100); // Picasso loads on its own threads
        assertNotNull(iv.getDrawable());
        assertEquals(1, iv.getAlpha(), 0);
        return iv;
    }

    private static void opensLink(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " https://example.com/full", i.getAction() + " " + i.getDataString());
    }

    @Test
    public void customFullBannersOpenTheirLinkAndCloseByButtonOrBack() {
        Plain a = Robolectric.buildActivity(Plain.class).setup().get();
        banner(a, 1);
        a.findViewById(R.id.btnOk).performClick();
        opensLink(a);
        a.onBackPressed();
        a.findViewById(R.id.btnClose).performClick();
        a = Robolectric.buildActivity(Plain.class).setup().get();
        banner(a, 2).performClick();
        opensLink(a);
        a.findViewById(R.id.llClose).performClick();
        assertEquals(List.of("closed 1", "closed 1", "closed 2"), got);
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    private Dialog back(Activity a) {
        a.onBackPressed();
        settle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void backOnTheMainScreenAsksToQuit() {
        MainActivity a = launch(null);
        Dialog d = back(a);
        assertEquals(List.of("안내", "종료하시겠습니까?", "예", "아니오"), visibleTexts(d.getWindow().getDecorView()));
        d.findViewById(R.id.btnNo).performClick();
        assertFalse(d.isShowing() || a.isFinishing());
        back(a).findViewById(R.id.btnYes).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void quitDialogCarriesAnAdWhenConfigured() throws Exception {
        server.config().put("admob_before_quit_pop", 1).put("admob_before_quit_pop_adid", "ca-app-pub-1/4");
        MainActivity a = launch(null);
        Dialog d = back(a);
        assertEquals(List.of("종료하시겠습니까?", "예", "아니오"), visibleTexts(d.getWindow().getDecorView()));
        assertTrue(((ViewGroup) d.findViewById(R.id.llAdmob)).getChildAt(0) instanceof NativeExpressAdView);
        d.findViewById(R.id.btnNo).performClick();
        assertFalse(d.isShowing() || a.isFinishing());
        back(a).findViewById(R.id.btnYes).performClick();
        assertTrue(a.isFinishing());
    }
}
