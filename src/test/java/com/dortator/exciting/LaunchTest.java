package com.dortator.exciting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jalrania.dortatorFramework.IntroActivity;
import com.jalrania.dortatorFramework.MainActivity;
import com.jalrania.platyFramework.ptyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LaunchTest extends AppTestBase {

    @Test
    public void newDeviceSignsUpAsGuestAndReachesMain() {
        assertSame(app, ptyApplication.get());
        assertNotNull(app.appConfig);
        assertNotNull(app.api);
        ActivityController<IntroActivity> intro = Robolectric.buildActivity(IntroActivity.class).setup();
        assertNotNull(intro.get().findViewById(R.id.ivBackground));
        advance(3000);
        String userId = app.appConfig.get("userId");
        assertTrue(userId, userId.startsWith("GUEST_"));
        assertNotNull(server.user(userId));
        Intent next = shadowOf(intro.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(intro.get().isFinishing());
    }
}
