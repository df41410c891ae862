package com.dortator.exciting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jalrania.dortatorFramework.IntroActivity;
import com.jalrania.platyFramework.ptyUtils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** L15: ptyApplication helpers (getMarketVersion reads the fixed store page and is not called here). */
public class AppHelpersTest extends AppTestBase {

    @Test
    public void badgeCountIsSetAndIncreasedByBroadcast() {
        app.setBadgeCount(5);
        app.increaseBadgeCount(2);
        List<String> sent = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (!i.getAction().equals("android.intent.action.BADGE_COUNT_UPDATE")) continue;
            sent.add(i.getStringExtra("badge_count_package_name") + " " + i.getStringExtra("badge_count_class_name") + " " + i.getIntExtra("badge_count", -1));
        }
        String to = app.getPackageName() + " " + IntroActivity.class.getName() + " ";
        assertEquals(List.of(to + 5, to + 7), sent);
        assertEquals("7", ptyUtils.getConfig(app, "badgeCount"));
    }

    @Test
    public void appVersionAndStringsByName() {
        assertEquals("1.0", app.getAppVersion());
        assertEquals("Exciting", app.getStringResourceByName("app_name"));
    }
}
