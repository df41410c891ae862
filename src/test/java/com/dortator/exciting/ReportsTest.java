/*
 * Checks the two ways a device report reaches the test server's crash list: the app's
 * uncaught-exception handler and ten taps on the settings title. The handler test installs a
 * SecurityManager that turns System.exit into an exception and records the server's crashes at
 * that moment. The finally block removes that manager again, even when the test fails.
 */
package com.dortator.exciting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Build;
import android.view.View;

import com.jalrania.dortatorFramework.MoreActivity;
import com.jalrania.platyFramework.ptyDeviceUuidFactory;
import com.jalrania.platyFramework.ptyUncaughException;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReportsTest extends AppTestBase {

    @Test
    public void uncaughtExceptionPostsStackAndDeviceToCrashUrl() {
        launch(null);
        IllegalStateException boom = new IllegalStateException("boom");
        List<Map<String, String>> atExit = new ArrayList<>(); // what the server holds when the handler asks to exit
        System.setSecurityManager(new SecurityManager() { // keeps this JVM alive through the handler's System.exit(2)
            @Override public void checkPermission(Permission p) { }
            @Override public void checkExit(int status) {
                // A snapshot taken at exit time proves the report was posted before the process
                // would have ended.
                atExit.addAll(server.crashes());
                throw new SecurityException("exit " + status);
            }
        });
        try {
            new ptyUncaughException().uncaughtException(Thread.currentThread(), boom);
            // Reaching this line means the handler returned without trying to exit.
            fail();
        } catch (SecurityException e) {
            assertEquals("exit 2", e.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        assertEquals(List.of(boom), uncaught); // passed on to the previous handler (the base's recorder)
        // Cleared once checked, so the shared list is empty for what follows.
        uncaught.clear();
        assertEquals(1, atExit.size());
        Map<String, String> r = atExit.get(0);
        // callStack starts with the exception's own text, so the stack trace text itself is what
        // gets sent.
        assertTrue(r.get("callStack").startsWith("java.lang.IllegalStateException: boom"));
        assertEquals(new ptyDeviceUuidFactory(app).getDeviceUuid().toString(), r.get("deviceId"));
        assertEquals(app.appConfig.get("userId"), r.get("appUserId"));
        assertEquals(Build.MODEL, r.get("deviceModel"));
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), r.get("sdkInt"));
        assertEquals("com.dortator.exciting", r.get("packageName"));
        assertEquals("1.0", r.get("versionName"));
    }

    @Test
    public void tenthTapOnTitlePostsDeviceReportAndThanks() {
        MoreActivity more = openMore(null, null);
        View title = more.ptyTxtTopTitle;
        assertEquals("설정", more.ptyTxtTopTitle.getText().toString());
        // Nine taps must post nothing and show no toast; only the tenth sends the report.
        for (int i = 0; i < 9; i++) title.performClick();
        settle();
        assertTrue(server.crashes().isEmpty());
        assertNull(ShadowToast.getTextOfLatestToast());
        title.performClick();
        settle();
        Map<String, String> r = server.crashes().get(0);
        // A tap report carries a fixed marker in callStack instead of a trace, with the same user
        // and device fields.
        assertEquals("forCheckingDeviceInfo", r.get("callStack"));
        assertEquals(app.appConfig.get("userId"), r.get("appUserId"));
        assertEquals(Build.MODEL, r.get("deviceModel"));
        assertEquals("Thanks", ShadowToast.getTextOfLatestToast());
    }
}
