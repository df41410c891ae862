/*
 * Serves as the process-wide application object: onCreate stores the instance for the static
 * get(), builds the config and API objects, installs an uncaught-exception handler, turns on the
 * Kakao SDK only when the manifest metadata holds an app key, and hands apiUrl to the API. Push
 * messages go through onReceivePushMessage into ptyShowNotification. That method either applies a
 * badge command carried in the JSON data, or posts a notification and then raises the badge by
 * one. Both badge paths save the count under the "badgeCount" config key and broadcast it with the
 * launcher class name.
 */
package com.jalrania.platyFramework;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.kakao.auth.KakaoSDK;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ptyApplication extends Application {

    /**
     * Set only in onCreate, so get() returns null until the application has been created.
     */
    private static ptyApplication application = null;
    public ptyApi api;
    public ptyAppConfig appConfig;
    /**
     * Passed to the API object once, at the end of onCreate; changing it later through setApiUrl
     * does not reach that object.
     */
    public String apiUrl = "https://api-server.example";
    public ptyApi.BoardItem currentBoardItem;
    public boolean initialized = false;
    /**
     * True only when onCreate found a non-empty Kakao app key in the manifest metadata and
     * initialised the SDK.
     */
    public boolean kakaoEnabled = false;
    public boolean showDebug = false;

    protected ptyActivity currentActivity = null;
    public String language = "korean";

    public static ptyApplication get() {
        return application;
    }

    /**
     * Returns versionName from this app's own PackageInfo, logging package name, version name and
     * code, and first-install and last-update times from the same object along the way.
     */
    public String getAppVersion() {

        PackageInfo pInfo = null;
        try {

            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            Date installTime = new Date(pInfo.firstInstallTime);
            Date updateTime = new Date(pInfo.lastUpdateTime);
            Log.d("platyFramework", "ptyMain2Activity::onCreate() packageName info = " + pInfo.packageName);
            Log.d("platyFramework", "ptyMain2Activity::onCreate() versionName info = " + pInfo.versionName);
            Log.d("platyFramework", "ptyMain2Activity::onCreate() versionCode info = " + pInfo.versionCode);
            Log.d("platyFramework", "ptyMain2Activity::onCreate() installTime info = " + installTime.toString());
            Log.d("platyFramework", "ptyMain2Activity::onCreate() updateTime info = " + updateTime.toString());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pInfo.versionName;
    }

    /**
     * Reads the field through the static instance rather than through this; once onCreate has run,
     * the two are the same object.
     */
    public ptyActivity getCurrentActivity() {
        return application.currentActivity;
    }

    private Tracker mTracker;
    /**
     * Synchronized so that concurrent first calls create only one tracker. Returns null while the
     * configured tracking id is empty; otherwise the first tracker built is cached and returned on
     * every later call, even if the configured id changes afterwards.
     */
    synchronized public Tracker getGoogleAnalyticsTracker() {
        ptyLog.ptyDebug("googleAnalyticsTrackingId = " + api.mobileAppConfig.get("googleAnalyticsTrackingId"));
        Tracker returnTracker = null;

        if (api.mobileAppConfig.get("googleAnalyticsTrackingId").isEmpty() == false) {
            if (mTracker == null) {
                GoogleAnalytics	analytics =	GoogleAnalytics.getInstance(this);
                mTracker = analytics.newTracker(api.mobileAppConfig.get("googleAnalyticsTrackingId"));
                mTracker.set("&tid", api.mobileAppConfig.get("googleAnalyticsTrackingId"));
            }

            returnTracker = mTracker;
        }


        return returnTracker;
    }

    /**
     * Queries all MAIN/LAUNCHER activities and returns the first whose package matches this app's,
     * ignoring case, or null when none matches; both badge broadcasts send this name.
     */
    private String getLauncherClassName() {

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> resolveInfos = getApplicationContext().getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : resolveInfos) {
            String pkgName = resolveInfo.activityInfo.applicationInfo.packageName;
            if (pkgName.equalsIgnoreCase(getPackageName())) {
                String className = resolveInfo.activityInfo.name;
                return className;
            }
        }

        return null;
    }

    /**
     * Blocks the caller until a worker thread has fetched the Play Store details page and cut out
     * the softwareVersion value. Returns "" when the connection is null or the fetch throws, null
     * when the page lacks the softwareVersion marker, and the trimmed text otherwise.
     */
    public String getMarketVersion(final String argPackageName) {
        // A one-element array lets the anonymous thread write a result that the enclosing method
        // reads after join(); the "" default survives any early return.
        final String[] version = {""};

        Thread mThread = new Thread() {
            @Override
            public void run() {
                String packageName = argPackageName;


                // An empty argument means this app's own package is looked up.
                if (packageName.isEmpty()) {
                    packageName = getPackageName();
                }

                String mData = "";
                HttpURLConnection mConnection = null;
                try {
                    ptyLog.ptyDebug("getMarketVersion() url = https://play.google.com/store/apps/details?id=" + packageName);
                    URL mUrl = new URL("https://play.google.com/store/apps/details?id=" + packageName);
                    mConnection = (HttpURLConnection) mUrl.openConnection();
                    if (mConnection == null) {
                        return;
                    }
                    mConnection.setConnectTimeout(5000);
                    mConnection.setUseCaches(false);
                    mConnection.setDoOutput(false);

                    // Only a 200 response is read; any other code leaves mData empty, which the
                    // parsing below turns into null.
                    if (mConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        BufferedReader mReader = new BufferedReader(
                                new InputStreamReader(mConnection.getInputStream()));
                        while (true) {
                            String line = mReader.readLine();
                            if (line == null) {
                                break;
                            }
                            mData += line;
                        }
                        mReader.close();
                    }

                    mConnection.disconnect();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    if (mConnection != null) mConnection.disconnect();
                    return;
                }

                ptyLog.ptyDebug(mData);

                // 스토어 페이지에서 softwareVersion 값을 잘라낸다
                String startToken = "softwareVersion\">";
                String endToken = "<";
                // Example: for text containing softwareVersion"> 1.2.3 </div>, the 100 characters
                // after the marker are taken, cut at the first '<', and trimmed to "1.2.3".
                int index = mData.indexOf(startToken);
                String mVer;
                if (index == -1) {
                    mVer = null;
                } else {
                    mVer = mData.substring(index + startToken.length(), index
                            + startToken.length() + 100);
                    mVer = mVer.substring(0, mVer.indexOf(endToken)).trim();
                }

                version[0] = mVer;
            }
        };
        mThread.start();
        try {
            // join() makes the method synchronous; if the waiting thread is interrupted, whatever
            // version[0] holds at that moment is returned, possibly still "".
            mThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }


        return version[0];
    }

    /**
     * Resolves a string resource by name at run time; getIdentifier returns 0 for an unknown name,
     * and getString(0) then throws Resources.NotFoundException.
     */
    public String getStringResourceByName(String aString) {
        String packageName = getPackageName();
        int resId = getResources().getIdentifier(aString, "string", packageName);
        return getString(resId);
    }


    /**
     * Adds increaseCount to the stored badge count (0 is the fallback given to ptyUtils.getInt),
     * saves the total and broadcasts it. Example: a stored "3" and increaseCount 2 save "5" and
     * send badge_count 5; a negative argument lowers the count.
     */
    public void increaseBadgeCount(int increaseCount) {
        int currentBadgeCount = ptyUtils.getInt(ptyUtils.getConfig(getApplicationContext(), "badgeCount"), 0);

        ptyLog.ptyDebug("increaseCount = " + increaseCount);
        ptyLog.ptyDebug("currentBadgeCount = " + currentBadgeCount);
        ptyLog.ptyDebug("newBadgeCount = " + (currentBadgeCount + increaseCount));

        ptyUtils.setConfig(getApplicationContext(), "badgeCount", String.valueOf(currentBadgeCount + increaseCount));

        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count_package_name", get().getPackageName());
        intent.putExtra("badge_count_class_name", getLauncherClassName());
        intent.putExtra("badge_count", currentBadgeCount + increaseCount);
        ptyUtils.ptyIntentDebug(intent, "");
        sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Stored before anything else so that get() already returns this instance while the config
        // and API objects are built.
        application = this;

        appConfig = new ptyAppConfig(getApplicationContext());
        api = new ptyApi(this);

        // From here on, this handler receives uncaught exceptions from any thread that has no
        // handler of its own.
        Thread.setDefaultUncaughtExceptionHandler(new ptyUncaughException());
        try {
            // Kakao setup depends on the com.kakao.sdk.AppKey entry in this app's manifest
            // metadata; a missing or empty key leaves kakaoEnabled false and the SDK
            // uninitialised.
            Bundle aBundle = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;

            // Kakao 설정
            String key = aBundle.getString("com.kakao.sdk.AppKey");

            ptyLog.ptyDebug("getPackageName() = " + getPackageName());
            ptyLog.ptyDebug("aBundle() = " + aBundle.toString());
            ptyLog.ptyDebug("com.kakao.sdkAppKey = " + key);

            if (key == null || key.isEmpty()) {
                ptyLog.ptyDebug("kakaoSDK disabled");

                kakaoEnabled = false;
            }
            else {
                KakaoSDK.init(new ptyKakaoApiAdapter());
                ptyLog.ptyDebug("kakaoSDK enabled");

                kakaoEnabled = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Uses apiUrl as it stands at this point, so a different server must be set before this
        // line runs.
        api.setApiUrl(apiUrl);

        ptyLog.ptyDebug("HashKey = " + ptyUtils.getHashKey());

    }

    /**
     * Every push is shown with ptyActivity as the tap target and the launcher icon; the type
     * argument is not passed on.
     */
    public void onReceivePushMessage(String type, String title, String content, String imageUrl, String data) {
        ptyShowNotification(ptyActivity.class, R.mipmap.ic_launcher, title, content, imageUrl, data);
    }

    /**
     * Data is first read as JSON. The types forceBadge, increaseBadgeCount and clearBadgeCount
     * only change the badge and return without a notification, using optInt("count"), which gives
     * 0 when count is absent. Data that is not JSON, or that has any other type, falls through to
     * posting a notification, after which the badge rises by one.
     */
    public void ptyShowNotification(Class intentClass, int smallIcon, String title, String content, String imageUrl, String data) {
        try {
            JSONObject json = new JSONObject(data);

            if (json.optString("type").equals("forceBadge")) {
                setBadgeCount(json.optInt("count"));
                return;
            } else if (json.optString("type").equals("increaseBadgeCount")) {
                increaseBadgeCount(json.optInt("count"));
                return;
            }
            else if (json.optString("type").equals("clearBadgeCount")) {
                setBadgeCount(0);
                return;
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Builds the notification id from digits 5 to 11 of the current time in milliseconds.
        // Example: "1700000123456" gives "0012345", so the id is 12345. Two calls within the same
        // ten milliseconds get the same id, and the later notification replaces the earlier one.
        String sSn = "" + System.currentTimeMillis();
        int uniqId = Integer.parseInt(sSn.substring(5, 12));
        ptyLog.ptyDebug("uniqId = " + uniqId);

        Intent intent = new Intent(this, intentClass);
        intent.putExtra("pushData", data);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The id doubles as the request code, so each notification keeps its own PendingIntent
        // carrying its pushData. FLAG_UPDATE_CURRENT refreshes the extras when a code repeats.
        // CLEAR_TOP finishes any activities stacked above an existing instance of the target.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, uniqId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


        // 오레오전용 채널 설정.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library

            CharSequence name = "새소식 알림";
            String description = "새소식을 알려 드립니다";

            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channelMessage = new NotificationChannel("storyshareChannel2", name, importance);
            channelMessage.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this

            channelMessage.enableLights(true);
            channelMessage.setLightColor(Color.GREEN);
            channelMessage.enableVibration(true);
            channelMessage.setVibrationPattern(new long[]{100, 200, 100, 200});
            channelMessage.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channelMessage);
            notificationManager.deleteNotificationChannel("dortatorChannel");     // 이전꺼 지우기
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Below API 26 the channel id is ignored, and the builder's own sound and priority apply
        // instead.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "storyshareChannel2")
                .setSmallIcon(smallIcon)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);


        String notificationOngoing = ptyUtils.getConfig(this, "notificationOngoing");
        ptyLog.ptyDebug("set setOngoing = " + notificationOngoing);
        // For each of the stored ongoing and priority options, only the value "1" turns it on; any
        // other value keeps the default.
        if (notificationOngoing != null && notificationOngoing.length() > 0) {
            if (notificationOngoing.equals("1")) {
                notificationBuilder.setOngoing(true);
            }
        }

        String notificationColor = ptyUtils.getConfig(this, "notificationColor");
        ptyLog.ptyDebug("set notificationColor = " + notificationColor);
        // A colour string that Color.parseColor rejects is logged and skipped, and the
        // notification is still posted.
        if (notificationColor != null && notificationColor.length() > 0) {
            try {
                notificationBuilder.setColor(Color.parseColor(notificationColor));
            }
            catch (IllegalArgumentException e) {
                ptyLog.ptyDebug("notificationColor error. cannot apply");
            }

        }

        String notificationPriority = ptyUtils.getConfig(this, "notificationPriority");
        ptyLog.ptyDebug("set notificationPriority = " + notificationPriority);
        if (notificationPriority != null && notificationPriority.length() > 0) {
            if (notificationPriority.equals("1")) {
                // PRIORITY_MAX affects devices below API 26; from API 26 the channel importance
                // governs.
                notificationBuilder.setPriority(Notification.PRIORITY_MAX);
            }
        }



        ptyLog.ptyDebug("imageUrl = " + imageUrl);
        // With an image, the bitmap serves as both the large icon and the expanded picture, with
        // content as the summary; without one, the expanded view shows the full title and text.
        if (imageUrl != null && imageUrl.length() > 0) {
            Bitmap resource = ptyUtils.getBitmapFromURL(imageUrl);
            notificationBuilder.setLargeIcon(resource);
            ptyLog.ptyDebug("ptyUtils.getBitmapFromURL() = resource = " + resource);
            NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle().bigPicture(resource).setSummaryText(content);
            notificationBuilder.setStyle(style);
            notificationManager.notify(uniqId, notificationBuilder.build());
        } else {
            NotificationCompat.BigTextStyle s = new NotificationCompat.BigTextStyle(notificationBuilder);
            s.setBigContentTitle(title);
            s.bigText(content);
            notificationManager.notify(uniqId, s.build());
        }

        // Reached only for posted notifications, because badge-command pushes returned earlier.
        increaseBadgeCount(1);
    }

    // 서버 URL 지정
    public void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    // 뱃지 카운트 설정
    public void setBadgeCount(int count) {
        // Overwrites the stored count rather than adding to it, then sends the same broadcast as
        // increaseBadgeCount; clearBadgeCount pushes arrive here with 0.
        ptyLog.ptyDebug("count = " + count);

        ptyUtils.setConfig(getApplicationContext(), "badgeCount", String.valueOf(count));

        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count_package_name", get().getPackageName());
        intent.putExtra("badge_count_class_name", getLauncherClassName());
        intent.putExtra("badge_count", count);
        ptyUtils.ptyIntentDebug(intent, "");
        sendBroadcast(intent);
    }

    /**
     * Callers register their activity here; getCurrentActivity reads it back through the static
     * instance.
     */
    public void setCurrentActivity(ptyActivity currentActivity) {
        this.currentActivity = currentActivity;
    }

}
