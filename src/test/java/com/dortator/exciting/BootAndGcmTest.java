/*
 * Checks two platform hooks: that the manifest resolves ACTION_BOOT_COMPLETED to
 * ptyBroadcastReceiver first and that a sent boot broadcast runs it, seen through its debug log
 * line, and that C2DMHelper stores the GCM registration id in the default preferences under
 * registration_id_gcm, equal to what GoogleCloudMessaging returns when registering with the same
 * sender string.
 */
package com.dortator.exciting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.jalrania.platyFramework.C2DMHelper;
import com.jalrania.platyFramework.ptyBroadcastReceiver;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class BootAndGcmTest extends AppTestBase {

    @Test
    public void bootCompletedReachesRegisteredReceiver() {
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        assertEquals(ptyBroadcastReceiver.class.getName(),
                app.getPackageManager().queryBroadcastReceivers(boot, 0).get(0).activityInfo.name);
        // showDebug on makes the receiver write the log line the loop below looks for.
        app.showDebug = true;
        app.sendBroadcast(boot);
        // Idling the main looper delivers the broadcast queued by sendBroadcast.
        shadowOf(Looper.getMainLooper()).idle();
        boolean ran = false;
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("platyFramework")) {
            // The |= keeps ran true once any log line under the tag matches.
            ran |= l.msg.contains("ptyBroadcastReceiver action = " + Intent.ACTION_BOOT_COMPLETED);
        }
        assertTrue(ran);
    }

    @Test
    public void gcmRegistrationIdLandsInDefaultPreferences() throws Exception {
        new C2DMHelper(app).getRegistrationId();
        String id = PreferenceManager.getDefaultSharedPreferences(app).getString("registration_id_gcm", null);
        assertNotNull(id);
        assertEquals(GoogleCloudMessaging.getInstance(app).register("YOUR_GCM_SENDER_ID"), id);
    }
}
