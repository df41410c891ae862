/*
 * Splash screen that runs startup as a chain of asynchronous callbacks. onCreate requests the
 * remote mobile app config. onMobileAppConfig stores notification settings, starts the Facebook
 * SDK and may load an intro image, then calls guestSignOrLogin, which creates or reuses stored
 * credentials for login. A successful login calls loadUserInfo, which waits out the rest of the
 * intro time and may show a full-screen ad before goMain routes to DetailActivity, MoreActivity or
 * MainActivity. startTime is shared between the config callback and loadUserInfo to measure how
 * long the intro has been visible. goMain sets application.initialized, which lets a later
 * onCreate skip straight to routing.
 */
package com.jalrania.dortatorFramework;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.applinks.AppLinkData;
import com.jalrania.platyFramework.ptyActivity;
import com.jalrania.platyFramework.ptyApi;
import com.jalrania.platyFramework.ptyApplication;
import com.jalrania.platyFramework.ptyDeviceUuidFactory;
import com.jalrania.platyFramework.ptyUtils;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

public class IntroActivity extends ptyActivity {

    private ImageView ivBackground;
    /**
     * Set before the ad is requested, so a second run of the handler does nothing. goMain is then
     * left to the ad's own callbacks.
     */
    public boolean shownAdmobFullBanner = false;

    /**
     * Set just before guestSignOrLogin on the no-image and image-loaded paths. On the Picasso
     * error path it stays 0, so diff in loadUserInfo exceeds any wait time and the handler fires
     * after 1 ms.
     */
    private long startTime;

    Handler handler = null;


    /**
     * The initialized flag is set first so any later IntroActivity creation routes straight here.
     * Push data is forwarded only when tableName is "common": board1 and board2 go to
     * DetailActivity and notice goes to MoreActivity. Any other push, or JSON that fails to parse,
     * falls through to the URI check. For example,
     * {"board":{"tableName":"common","board":"notice"}} opens MoreActivity.
     */
    public void goMain(){
        ptyDebug("begins");
        application.initialized = true;

        String pushData = getIntent().getStringExtra("pushData");
        if(pushData != null){
            try {
                JSONObject jsonObject = new JSONObject(getIntent().getStringExtra("pushData"));
                JSONObject jsonBoard = jsonObject.getJSONObject("board");

                if (jsonBoard.optString("tableName").equals("common")) {
                    if(jsonBoard.optString("board").equals("board1") || jsonBoard.optString("board").equals("board2")) {
                        Intent i = new Intent(this, DetailActivity.class);
                        i.putExtra("pushData", getIntent().getStringExtra("pushData"));
                        startActivity(i);
                        finish();
                        return;
                    }
                    else if (jsonBoard.optString("board").equals("notice")) {
                        Intent i = new Intent(this, MoreActivity.class);
                        i.putExtra("pushData", getIntent().getStringExtra("pushData"));
                        startActivity(i);
                        finish();
                        return;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The URI is passed on with setData, so DetailActivity reads board and id from it.
        Uri intentdata = IntroActivity.this.getIntent().getData();

        if(intentdata != null && intentdata.toString().contains("pfw://")){
            Intent i = new Intent(IntroActivity.this, DetailActivity.class);
            i.setData(intentdata);
            startActivity(i);
            finish();
        } else {
            Intent i = new Intent(this, MainActivity.class);
            startActivity(i);
            finish();
            ptyDebug("finished");
        }
    }

    /**
     * Looks for deferred Facebook app links first. An empty stored userId (first run, or cleared
     * after a failed login) becomes "GUEST_" plus the device UUID. That value is saved as both id
     * and password and registered as a guest. Login is attempted whatever the registration result.
     */
    protected void guestSignOrLogin(){

        ptyDebug("begins");

        processFacebookAppAdsHelper();

        String userId       = this.appConfig.get("userId");
        String userPassword = this.appConfig.get("userPassword");

        if(userId.isEmpty()){
            ptyDeviceUuidFactory uuid = new ptyDeviceUuidFactory(this);
            userId = "GUEST_" + uuid.getDeviceUuid().toString();

            this.appConfig.set("userId",       userId);
            this.appConfig.set("userPassword", userId);

            // Anonymous callbacks need a final copy of the reassigned local.
            final String finalUserId = userId;
            this.api.user.signMobileAppGuest(userId, new ptyApi.OnResult() {
                @Override
                public void onSuccess(JSONObject json){
                    login(finalUserId, finalUserId);
                }

                @Override
                public void onFail(JSONObject json){
                    login(finalUserId, finalUserId);
                }

                @Override
                public void onError(JSONObject json){
                    login(finalUserId, finalUserId);
                }
            });
        }else {
            ptyDebug("finished");
            login(userId, userPassword);
        }
    }

    /**
     * On success, computes the intro wait time: intro_show_time if it is at least 500, otherwise
     * 500. A setting of 300 therefore waits 500 ms and 2000 waits 2000 ms. It then writes
     * intro_force_admob "1" into the in-memory config. Failure and error reuse the config error
     * handler, which shows a toast and ends the process.
     */
    public void loadUserInfo(){
        ptyDebug("begins");
        dortatorApplication.get().api.user.userItem.getUserInfo(new ptyApi.OnResult() {
            @Override
            @SuppressLint("HandlerLeak")
            public void onSuccess(JSONObject json) {

                int waitTime=500;
                if(IntroActivity.this.api.mobileAppConfig.getInt("intro_show_time") >= 500){
                    waitTime = IntroActivity.this.api.mobileAppConfig.getInt("intro_show_time");
                }

                try {
                    IntroActivity.this.api.mobileAppConfig.json.putOpt("intro_force_admob", "1");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if(IntroActivity.this.application.initialized) {
                    goMain();
                } else {
                    // The handler receives one delayed message. It shows the intro ad only if
                    // admob_after_intro_full is 1 and the ad id is non-empty; otherwise it calls
                    // goMain at once.
                    handler = new Handler(){
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);

                            ptyDebug("admob_after_intro_full = " + api.mobileAppConfig.getInt("admob_after_intro_full"));
                            ptyDebug("admob_after_intro_full_adid = " + api.mobileAppConfig.get("admob_after_intro_full_adid"));
                            ptyDebug("shownAdmobFullBanner = " + shownAdmobFullBanner);

                            if(
                                IntroActivity.this.api.mobileAppConfig.getInt("admob_after_intro_full") == 1 &&
                                IntroActivity.this.api.mobileAppConfig.get("admob_after_intro_full_adid").length() > 0
                            ) {
                                if(!shownAdmobFullBanner) {
                                    shownAdmobFullBanner = true;

                                    // fullAdvertiseType 0 uses AdMob. Any other value fetches a
                                    // custom image and link from the server and shows it with
                                    // fullAdvertiseThemeType. A failed fetch goes straight to
                                    // goMain.
                                    if(IntroActivity.this.api.mobileAppConfig.getInt("fullAdvertiseType") == 0) {
                                        IntroActivity.this.ptyShowAdmobFullBanner(IntroActivity.this.api.mobileAppConfig.get("admob_after_intro_full_adid"), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                goMain();
                                            }
                                        });
                                    }else{
                                        IntroActivity.this.api.get("/app/advertise/getFullAdvertiseUrl/", null, new ptyApi.OnResult() {
                                            @Override
                                            public void onSuccess(JSONObject data) {
                                                IntroActivity.this.ptyDebug("json = " + data);
                                                String imageUrl = data.optString("imageUrl");
                                                String linkUrl  = data.optString("linkUrl");

                                                IntroActivity.this.ptyShowCustomFullBanner(IntroActivity.this.api.mobileAppConfig.getInt("fullAdvertiseThemeType"), imageUrl, linkUrl, new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        goMain();
                                                    }
                                                });
                                            }
                                            @Override
                                            public void onFail(JSONObject json){
                                                goMain();
                                            }
                                            @Override
                                            public void onError(JSONObject json){
                                                goMain();
                                            }
                                        });
                                    }
                                }
                            }else{
                                goMain();
                            }
                        }
                    };

                    // Delays the handler so the intro stays up at least waitTime ms from
                    // startTime. With waitTime 2000, a response after 1200 ms waits 800 ms more,
                    // and a response after 2500 ms waits 1 ms.
                    long diff = System.currentTimeMillis() - startTime;
                    ptyDebug("diff = " + diff);

                    if (diff < waitTime)
                        handler.sendEmptyMessageDelayed(0, waitTime - diff);
                    else
                        handler.sendEmptyMessageDelayed(0, 1);
                }
            }
            @Override
            public void onFail(JSONObject json){
                onMobileAppConfig.onError(json);
            }
            @Override
            public void onError(JSONObject json){
                onMobileAppConfig.onError(json);
            }
        });

        ptyDebug("finished");
    }
    /**
     * Success continues to loadUserInfo. Failure clears the stored credentials and relaunches this
     * activity with the same intent, so push data and the URI survive and the new run goes through
     * guest registration. Error only finishes the activity.
     */
    public void login(String loginId, String password){
        ptyDebug("begins");
        api.user.login(loginId, password, new ptyApi.OnResult() {
            @Override
            public void onSuccess(JSONObject json) {
                loadUserInfo();
            }
            @Override
            public void onFail(JSONObject json){
                IntroActivity.this.appConfig.set("userId", "");
                IntroActivity.this.appConfig.set("userPassword", "");
                finish();

                Intent i = getIntent();
                startActivity(i);
            }
            @Override
            public void onError(JSONObject json){
                finish();
            }
        });
        ptyDebug("finished");
    }

    /**
     * Copies three notification settings into ptyUtils config. It starts the Facebook SDK only
     * when the facebook_app_id string resource is non-empty. It then chooses the intro image:
     * intro_show_time 0 skips the image. Otherwise an introImageFullUrl longer than one character
     * is loaded with Picasso, and login waits for that load to finish; shorter values also skip
     * the image.
     */
    ptyApi.OnResult onMobileAppConfig = new ptyApi.OnResult() {
        @Override
        public void onSuccess(JSONObject json){
            ptyUtils.setConfig(getApplicationContext(), "notificationOngoing",  api.mobileAppConfig.get("notificationOngoing"));
            ptyUtils.setConfig(getApplicationContext(), "notificationColor",    api.mobileAppConfig.get("notificationColor"));
            ptyUtils.setConfig(getApplicationContext(), "notificationPriority", api.mobileAppConfig.get("notificationPriority"));

            String facebookAppId = dortatorApplication.get().getStringResourceByName("facebook_app_id");
            ptyDebug("facebook sdk initialzing. string's facebook_app_id = " + facebookAppId);
            if(facebookAppId != null && facebookAppId.length() > 0) {
                FacebookSdk.sdkInitialize(getApplicationContext());
            }

            if(api.mobileAppConfig.get("introImageFullUrl") != null) {
                ptyDebug("introImageFullUrl = " + api.mobileAppConfig.get("introImageFullUrl"));
            }
            if(api.mobileAppConfig.getInt("intro_show_time") == 0) {
                ptyDebug("picasso not loading");

                startTime = System.currentTimeMillis();
                IntroActivity.this.guestSignOrLogin();
            }
            else if(api.mobileAppConfig.get("introImageFullUrl").length() > 1) {

                ptyDebug("picasso loading url = " + api.mobileAppConfig.get("introImageFullUrl"));

                Picasso.get().load(api.mobileAppConfig.get("introImageFullUrl")).fit().into(ivBackground, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        ptyDebug("");
                        // Fades in from the alpha 0 set in onCreate. startTime is taken after the
                        // image arrives, so the intro wait counts from when it is visible.
                        ivBackground.animate().setDuration(500).alpha(1).start();

                        startTime = System.currentTimeMillis();
                        IntroActivity.this.guestSignOrLogin();
                    }
                    @Override
                    public void onError(Exception e) {
                        ptyDebug("picasso onError. e = "+e.toString());

                        IntroActivity.this.guestSignOrLogin();
                    }
                });
            }else{
                ptyDebug("picasso not loading");

                startTime = System.currentTimeMillis();
                IntroActivity.this.guestSignOrLogin();
            }
        }
        @Override
        public void onFail(JSONObject json){
            // A config failure shows a short toast and kills the process, with no retry.
            Toast.makeText(ptyApplication.get(), "현재 접속이 불안정하여 실행 할 수 없습니다. 잠시 후 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        @Override
        public void onError(JSONObject json){
            Toast.makeText(ptyApplication.get(), "현재 접속이 불안정하여 실행 할 수 없습니다. 잠시 후 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A process that has already been through startup routes at once, without setting a
        // layout. Otherwise ivBackground starts fully transparent until the intro image loads.
        if(application.initialized) {
            goMain();
        } else {

            this.ptySetStatusBarColor("#FF000000");

            setContentView(R.layout.activity_intro);

            ivBackground = (ImageView) findViewById(R.id.ivBackground);
            ivBackground.setAlpha(0f);

            this.api.getMobileAppConfig(onMobileAppConfig);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Does nothing unless facebook_app_id is set. Any deferred app link is opened through a
     * browsable ACTION_VIEW intent built from its native URL. This result arrives independently of
     * the login chain, and any exception while building or starting the intent is printed and
     * ignored.
     */
    public void processFacebookAppAdsHelper(){
        String facebookAppId = dortatorApplication.get().getStringResourceByName("facebook_app_id");
        ptyDebug( "processFacebookAppAdsHelper() begins. string's facebook_app_id = "+facebookAppId);
        if(facebookAppId != null && facebookAppId.length() > 0) {
            AppLinkData.fetchDeferredAppLinkData(this,
                    new AppLinkData.CompletionHandler() {
                        @Override
                        public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                            if (appLinkData != null) {
                                try {
                                    String deeplink = appLinkData.getArgumentBundle().getString("com.facebook.platform.APPLINK_NATIVE_URL");
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.addCategory(Intent.CATEGORY_BROWSABLE);
                                    i.setData(Uri.parse(deeplink));
                                    startActivity(i);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
        }

        ptyDebug("finished");
    }
}
