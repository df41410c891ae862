/*
 * Drives the notice board inside the settings screen, opened either by a tap on the notices row or
 * by a push payload, and checks what the user sees as one joined string. Every test stores its
 * screen in the more field, so openNotices or launch must run before shown is called. Category
 * tabs filter the rows. A row's top part opens and closes its body. Pull-to-refresh reloads the
 * list from the test server.
 */
package com.dortator.exciting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jalrania.dortatorFramework.MoreActivity;

import org.junit.Test;


/** A18: the notice board, from the settings screen or a notice push. */
public class NoticeBoardTest extends AppTestBase {
    /**
     * Set by openNotices or by launch; shown reads it, so it is null until one of them has run.
     */
    private MoreActivity more;

    private void openNotices() {
        more = openMore(null, null);
        more.findViewById(R.id.llNotice).performClick();
        // Lets the board's load finish before the test reads the list.
        settle();
    }

    private String shown() {
        // Joins the visible texts in list form, such as "[Back, ..., >]", where ">" follows a
        // closed row and "<" an open one.
        return visibleTexts(more).toString();
    }

    @Test
    public void categoriesBecomeTabsAndRowsExpandAndCollapse() {
        openNotices();
        assertEquals("[Back, 공지사항, 전체, Event, Notice, Spring event, >, New version, >, Winter event, >, Welcome, >]", shown());
        ((ViewGroup) more.findViewById(R.id.layoutTab)).getChildAt(2).performClick();
        settle();
        assertTrue(shown(), shown().endsWith("전체, Event, Notice, New version, >, Welcome, >]"));
        // After filtering, child 0 is the New version row; its layoutTop part is what a tap
        // toggles.
        View row = ((ListView) more.findViewById(R.id.lv)).getChildAt(0).findViewById(R.id.layoutTop);
        row.performClick();
        assertTrue(shown(), shown().contains("New version, <, Version 2 is out."));
        // A second tap on the same row closes it, so its body text leaves the list again.
        row.performClick();
        assertTrue(shown(), shown().endsWith("Notice, New version, >, Welcome, >]"));
    }

    @Test
    public void pullToRefreshReloadsTheList() throws Exception {
        openNotices();
        // Notice 203 changes on the server after the first load, so "Version 3" shows only if the
        // pull really fetches again.
        server.item("203").put("title", "Version 3");
        SwipeRefreshLayout swipe = more.findViewById(R.id.swipeContainer);
        pull(swipe);
        assertTrue(shown(), shown().contains("Version 3"));
        assertFalse(swipe.isRefreshing());
        // The refresh must also end when it fails, and the rows already loaded stay on screen.
        app.api.setApiUrl("http://127.0.0.1:1"); // the server can't be reached
        pull(swipe);
        assertFalse(swipe.isRefreshing());
        assertTrue(shown(), shown().contains("Version 3"));
    }

    @Test
    public void noticePushOpensTheBoardWithThatNoticeExpanded() {
        // The payload names notice 203 in the common table; the board opens on the all tab with
        // that row already expanded and the others closed.
        more = launch(new Intent().putExtra("pushData", "{\"board\":{\"tableName\":\"common\",\"board\":\"notice\",\"id\":203}}"));
        assertTrue(shown(), shown().contains("공지사항, 전체, Event, Notice, Spring event, >, New version"));
        assertTrue(shown(), shown().contains("New version, <, Version 2 is out."));
        assertFalse(shown(), shown().contains("Welcome to Exciting."));
        ((ListView) more.findViewById(R.id.lv)).getChildAt(1).findViewById(R.id.layoutTop).performClick(); // one tap closes it
        assertTrue(shown(), shown().endsWith("Spring event, >, New version, >, Winter event, >, Welcome, >]"));
    }
}
