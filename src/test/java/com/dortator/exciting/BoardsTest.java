/*
 * Exercises MainActivity's board pager against the test server: what each board's grid shows, how
 * tab taps and swipes move the pager and the top-menu highlight, pull-to-refresh, paging as the
 * grid scrolls, the top-right button with the badge reset, and opening items, one of them gated by
 * a reward. Helpers find a board's RecyclerView through its fragment, read the resource behind an
 * icon, and replay the drags and frames that Robolectric does not run by itself.
 */
package com.dortator.exciting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.jalrania.dortatorFramework.DetailActivity;
import com.jalrania.dortatorFramework.MainActivity;
import com.jalrania.dortatorFramework.MainActivityMainFragment;
import com.jalrania.dortatorFramework.MoreActivity;
import com.jalrania.platyFramework.ptyUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import stubserver.ApiServer;

public class BoardsTest extends AppTestBase {

    /**
     * Matches the fragment by its section_number argument, so page 2 is the third tab's board;
     * yields null when no such fragment is attached.
     */
    private static RecyclerView grid(MainActivity m, int page) {
        for (Fragment f : m.getSupportFragmentManager().getFragments())
            if (f instanceof MainActivityMainFragment && f.getArguments().getInt("section_number") == page) return f.getView().findViewById(R.id.gv);
        return null;
    }

    /**
     * The drawable resource id Robolectric recorded for the ImageView with that id under v, so a
     * test can tell which icon is shown.
     */
    private static int res(View v, int id) {
        return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * findViewHolderForAdapterPosition gives null for a position not laid out, so only cells on
     * screen can be read.
     */
    private static View cell(RecyclerView gv, int position) {
        return gv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A finger swipe over most of the pager (dx < 0: to the next page). */
    private static void swipe(ViewPager vp, int dx) {
        // Eight steps of dx/10 move the pager by 80% of dx; a width of 1000 gives 8 × 100 = 800
        // px.
        vp.beginFakeDrag();
        for (int i = 0; i < 8; i++) vp.fakeDragBy(dx / 10f);
        vp.endFakeDrag();
        frames(vp);
    }

    /** The host's drawing, which runs the pager's smooth scroll to its end. */
    private static void frames(ViewPager vp) {
        // 40 steps of 16 ms advance the main looper 640 ms; computeScroll is called by hand each
        // step because no frames are drawn to call it.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            vp.computeScroll();
        }
    }

    /**
     * The page parameter of each getItems request for board, in request order, so a test sees
     * which pages were fetched and how often.
     */
    private List<String> pages(String board) {
        List<String> out = new java.util.ArrayList<>();
        for (ApiServer.Req r : server.requests())
            if (r.path().endsWith("getItems") && board.equals(r.params().get("board"))) out.add(r.params().get("page"));
        return out;
    }

    @Test
    public void gridShowsBoardItems() throws Exception {
        MainActivity m = open(launch("writer@example.com", "secret2", null));
        assertTrue(visibleTexts(m).containsAll(Arrays.asList("Stories", "Tips", "즐겨찾기")));
        RecyclerView gv = grid(m, 0);
        // A NEW label precedes each of the two newest titles and none precedes Story 12, matching
        // rlNew being invisible in cell 2.
        assertEquals(Arrays.asList("NEW", "Story 14", "NEW", "Story 13", "Story 12", "Story 11"), visibleTexts(gv).subList(0, 6));
        assertEquals(R.drawable.icon_like1_liked, res(cell(gv, 0), R.id.ivLike));
        assertEquals(R.drawable.icon_like1_normal, res(cell(gv, 1), R.id.ivLike));
        assertEquals(View.INVISIBLE, cell(gv, 2).findViewById(R.id.rlNew).getVisibility());
        // Pictures load on their own threads, so this waits up to 10 s for cell 0's image.
        assertTrue(await(() -> ((ImageView) cell(gv, 0).findViewById(R.id.iv)).getDrawable() != null));
        assertEquals(Arrays.asList("NEW", "Tip 5", "Tip 4", "Tip 3", "Tip 2", "Paid tip"), visibleTexts(grid(m, 1)));
        assertEquals(R.drawable.topmenu_on, res(m.getWindow().getDecorView(), R.id.ivTopMenu1));
    }

    @Test
    public void tabsAndSwipesMoveThePageAndHighlight() throws Exception {
        MainActivity m = open(launch("member@example.com", "secret1", null));
        ViewPager vp = m.findViewById(R.id.container);
        View d = m.getWindow().getDecorView();
        // The tab tap starts a smooth scroll; frames ends it and settle runs what follows before
        // page and highlight are checked.
        m.findViewById(R.id.rlTopMenu3).performClick();
        frames(vp);
        settle();
        assertEquals(2, vp.getCurrentItem());
        assertEquals(R.drawable.topmenu_on, res(d, R.id.ivTopMenu3));
        assertEquals(R.drawable.topmenu_off, res(d, R.id.ivTopMenu1));
        assertEquals(Arrays.asList("NEW", "Story 13"), visibleTexts(grid(m, 2)));
        // A positive dx drags toward the previous page, from 2 to 1, moving the highlight from tab
        // 3 to tab 2.
        swipe(vp, vp.getWidth());
        settle();
        assertEquals(1, vp.getCurrentItem());
        assertEquals(R.drawable.topmenu_on, res(d, R.id.ivTopMenu2));
        assertEquals(R.drawable.topmenu_off, res(d, R.id.ivTopMenu3));
        swipe(vp, -vp.getWidth());
        settle();
        assertEquals(R.drawable.topmenu_on, res(d, R.id.ivTopMenu3));
    }

    @Test
    public void pullToRefreshReloadsTheBoard() throws Exception {
        MainActivity m = open(launch(null, null, null));
        // The server's item 14 changes after the grid loaded, so the new title can only arrive
        // through the refresh.
        server.item("14").put("title", "Story 14 (edited)");
        ImageView iv = cell(grid(m, 0), 0).findViewById(R.id.iv);
        assertTrue(await(() -> iv.getDrawable() != null));
        // Dropping the preview URL after the old picture loaded shows whether the refresh clears
        // the cell's image rather than keeping it.
        server.item("14").remove("previewImageUrl");
        SwipeRefreshLayout sw = (SwipeRefreshLayout) grid(m, 0).getParent();
        pull(sw);
        assertEquals("Story 14 (edited)", visibleTexts(grid(m, 0)).get(1));
        assertNull(((ImageView) cell(grid(m, 0), 0).findViewById(R.id.iv)).getDrawable()); // not the old picture
        assertFalse(sw.isRefreshing());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        MainActivity m = open(launch(null, null, null));
        RecyclerView gv = grid(m, 0);
        // Reaching the end asks for page 2; the back-and-forth before that page arrives must not
        // ask for it again.
        gv.scrollBy(0, 5000);
        gv.scrollBy(0, -300); // at the end again before page 2 is in
        gv.scrollBy(0, 300);
        settle();
        assertEquals(14, gv.getAdapter().getItemCount());
        gv.scrollBy(0, 5000);
        settle();
        assertTrue(visibleTexts(gv).contains("Story 1"));
        gv.scrollBy(0, -300);
        gv.scrollBy(0, 300);
        settle();
        // Pages 1 and 2 are fetched once each; the two later arrivals at the end each ask for page
        // 3, which adds no items, so the count stays 14.
        assertEquals(Arrays.asList("1", "2", "3", "3"), pages("board1"));
        assertEquals(14, gv.getAdapter().getItemCount());
        assertFalse(((SwipeRefreshLayout) gv.getParent()).isRefreshing());
    }

    @Test
    public void topRightOpensMoreAndResumeClearsTheBadge() throws Exception {
        // Built through an ActivityController so the lifecycle can be stepped by hand after the
        // badge changes.
        Intent main = launch(null, null, null);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, main).setup();
        c.get().findViewById(R.id.layoutTopRight).performClick();
        assertEquals(MoreActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
        app.increaseBadgeCount(3);
        // A full pause-to-resume cycle after raising the badge by 3 must reset the stored
        // badgeCount to "0" and end with a broadcast of 0.
        c.pause().stop().restart().start().resume();
        assertEquals("0", ptyUtils.getConfig(app, "badgeCount"));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(0, sent.get(sent.size() - 1).getIntExtra("badge_count", -1));
    }

    @Test
    public void tapOpensTheTappedItem() throws Exception {
        MainActivity m = open(launch(null, null, null));
        // Cell 2 holds Story 12, so the detail intent carries board_id "12".
        cell(grid(m, 0), 2).performClick();
        Intent i = shadowOf(m).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("12", i.getStringExtra("board_id"));
        assertTrue(visibleTexts(open(i)).contains("Story 12"));
    }

    @Test
    public void rewardedItemOpensOnlyAfterTheReward() throws Exception {
        // With item 13 rewarded the tap starts nothing at once; only after settle runs the app's
        // pending work does the detail intent for 13 appear.
        server.item("13").put("enableRewardAdmob", 1);
        MainActivity m = open(launch(null, null, null));
        cell(grid(m, 0), 1).performClick();
        assertNull(shadowOf(m).getNextStartedActivity());
        settle();
        assertEquals("13", shadowOf(m).getNextStartedActivity().getStringExtra("board_id"));
    }
}
