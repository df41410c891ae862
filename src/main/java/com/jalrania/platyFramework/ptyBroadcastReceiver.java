/*
 * Logs every broadcast it receives, passing the intent and this class's name to ptyUtils between
 * begin and finish markers, and tests the action for boot completion.
 */
package com.jalrania.platyFramework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ptyBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        ptyApplication applicationContext = (ptyApplication) context.getApplicationContext();
        ptyLog.ptyDebug("begins");
        ptyUtils.ptyIntentDebug(intent, getClass().getSimpleName());

        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
        }

        ptyLog.ptyDebug("finished");
    }

}
