/*
 * Crash handler. The constructor captures the default uncaught-exception handler in place at that
 * moment. uncaughtException formats the stack trace, reports it when uncaugherUrl is non-null,
 * then passes the exception to the saved handler and exits with status 2. The report is sent on an
 * AsyncTask that the crashing thread waits on with get(). sendToServer builds a Bundle from
 * package install and update times, name and version, device model, SDK level, device UUID, the
 * stored user id and push token, and posts it through HttpClient.getPost.
 */
package com.jalrania.platyFramework;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.concurrent.ExecutionException;

public class ptyUncaughException implements Thread.UncaughtExceptionHandler {

    @Override
    public void uncaughtException(Thread t, Throwable e) {

        String timestamp = String.valueOf(Calendar.getInstance().getTimeInMillis());
        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        e.printStackTrace(printWriter);
        final String stacktrace = result.toString();
        printWriter.close();
        String filename = timestamp + ".stacktrace";

        // Setting the public static uncaugherUrl to null turns reporting off. An interrupt or a
        // failure in the task is ignored so the saved handler still runs.
        if (uncaugherUrl != null) {
            try {
                new AsyncTask<Void, Void, Void>() {
                    protected Void doInBackground(Void... voi) {
                        sendToServer(stacktrace);
                        return null;
                    }
                }.execute().get(); // the report is sent before the process ends
            } catch (InterruptedException | ExecutionException ignored) {
            }
        }

        // Passes the exception on to the previous handler first, then ends the process.
        defaultUEH.uncaughtException(t, e);
        System.exit(2);
    }

    public static String uncaugherUrl = "https://crashreport.example/register/"; //default value
    /**
     * Captured at construction, so the instance must be created before it replaces the default
     * handler. Otherwise it would delegate to itself.
     */
    private Thread.UncaughtExceptionHandler defaultUEH;

    public ptyUncaughException() {
        this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
    }


    private void sendToServer(String stacktrace) {
        Bundle b = new Bundle();

        ptyDeviceUuidFactory uuid = new ptyDeviceUuidFactory(ptyApplication.get());
        String deviceId = uuid.getDeviceUuid().toString();

        String packageName = "";
        String versionName = "";
        String phoneModel = "";
        String sdkInt = "";
        String installTime = "";
        String updateTime = "";

        // If the package lookup fails, these fields stay empty strings and the report is still
        // sent with the device id and the stack trace. Timestamp.toString renders times as
        // yyyy-mm-dd hh:mm:ss with fractional seconds.
        try {
            PackageInfo pInfo = ptyApplication.get().getPackageManager().getPackageInfo(ptyApplication.get().getPackageName(), 0);
            Timestamp dinstallTime = new Timestamp(pInfo.firstInstallTime);
            Timestamp dupdateTime = new Timestamp(pInfo.lastUpdateTime);

            installTime = dinstallTime.toString();
            updateTime = dupdateTime.toString();
            packageName = pInfo.packageName;
            versionName = pInfo.versionName;
            phoneModel = Build.MODEL;
            sdkInt = String.valueOf(Build.VERSION.SDK_INT);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        b.putString("appType", "android");
        b.putString("deviceId", deviceId);
        b.putString("appUserId", ptyApplication.get().appConfig.get("userId"));
        b.putString("installTime", installTime);
        b.putString("updateTime", updateTime);
        b.putString("packageName", packageName);
        b.putString("versionName", versionName);
        b.putString("deviceModel", phoneModel);
        b.putString("sdkInt", sdkInt);
        b.putString("callStack", stacktrace);
        b.putString("pushToken", ptyApplication.get().appConfig.get("pushToken"));

        Log.d("platyFramework", "sendToServer");
        // only the field names are logged; the values hold the user id and push token
        Log.d("platyFramework", b.keySet().toString());
        HttpClient httpClient = HttpClient.getInstance(ptyApplication.get());
        httpClient.getPost(this.uncaugherUrl, b);
    }
}
