/*
 * Wraps a JSON web API for an Android app. Each request method sends a Bundle of parameters
 * through HttpClient, parses the reply as a JSONObject and sorts it into one of three outcomes:
 * success when a "ret" or "return" field equals "true", failure for any other parsed reply, and
 * error when the reply is not JSON. The asynchronous methods run the request on a new thread, and
 * all but the get overload taking apiInterface callbacks post their callback to the current
 * activity's UI thread; getSync instead blocks its caller until the reply arrives. The nested
 * User, UserItem, ConfigItem and BoardItem classes build endpoint-specific parameters, call this
 * object's get and post methods, and copy server replies into their own json fields. Shared state
 * is the mobileAppConfig and user fields, plus the application's appConfig store, where the
 * sign-in methods save a user id and password.
 */
package com.jalrania.platyFramework;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.kakao.kakaolink.v2.KakaoLinkResponse;
import com.kakao.kakaolink.v2.KakaoLinkService;
import com.kakao.message.template.ButtonObject;
import com.kakao.message.template.ContentObject;
import com.kakao.message.template.FeedTemplate;
import com.kakao.message.template.LinkObject;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;
import com.kakao.usermgmt.response.MeV2Response;
import com.kakao.usermgmt.response.model.UserProfile;
import com.kakao.util.helper.log.Logger;

import java.net.URLDecoder;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single entry point for the server API; the nested non-static classes (User, UserItem,
 * ConfigItem, Item) need an enclosing ptyApi instance, which is why callers write api.new
 * UserItem(...).
 */
public class ptyApi {
    /**
     * Starts with a null json object, so Item.get returns "" and getInt returns 0 for every key
     * until getMobileAppConfig or getMobileAppConfigSync stores the server's "item" object here.
     */
    public ConfigItem mobileAppConfig = null;
    /**
     * Holds the local login state; User.userItem stays null until a login or sign-up callback
     * succeeds.
     */
    public User user = null;

    /**
     * Base for every relative endpoint; the methods join it to an action differently (see
     * setApiUrl).
     */
    public String apiUrl = "https://platyframework.jalrania.com/api/";

    /**
     * Three-way result used by most requests: onSuccess for a truthy "ret"/"return", onFail for
     * any other JSON reply, and onError with a null argument when the body cannot be parsed as
     * JSON.
     */
    public interface OnResult {
        void onSuccess(JSONObject json);

        void onFail(JSONObject json);

        void onError(JSONObject json);
    }

    public interface OnSuccessFail {
        void onSuccess(JSONObject json);

        void onFail(JSONObject json);
    }

    public interface OnResult2 {
        void onSuccess(Object ret, Object data);

        void onCancel(Object data);
    }

    /**
     * Only the user wrapper and an empty config are created here; the methods reach the
     * application later through ptyApplication.get(), so the app argument itself is not stored.
     */
    public ptyApi(ptyApplication app) {
        user = new User(this);
        mobileAppConfig = new ConfigItem(this, null);
    }

    /**
     * Runs the request on a new thread and invokes onSuccess or onFail directly on that thread,
     * not the UI thread, so callers must post UI work themselves. Either callback may be null.
     */
    public void get(String action, Bundle b, final apiInterface.OnSuccess onSuccess,
                    final apiInterface.OnFail onFail) {
        Thread thx = new Thread(new Runnable() {
            public void run() {

                // This overload inserts "/" between apiUrl and action, unlike the OnResult
                // overload below.
                final String ret = HttpClient.getInstance(ptyApplication.get()).getGet(apiUrl + "/" + action, b);

                try {
                    JSONObject json = new JSONObject(ret);

                    // optBoolean treats both a JSON true and the string "true" as true, so a reply
                    // like {"ret":"true"} also counts as success; a missing "ret" gives false and
                    // goes to onFail.
                    if (json.optBoolean("ret") == true) {
                        if (onSuccess != null) onSuccess.onSuccess(json);
                    } else {
                        if (onFail != null) onFail.onFail(json);
                    }

                } catch (JSONException e) {
                    // An unparseable body is reported as a failure with a null JSON argument; this
                    // overload has no separate error path.
                    if (onFail != null) onFail.onFail(null);
                    e.printStackTrace();
                }

            }
        }, "");
        thx.start();
    }

    /**
     * Asynchronous GET-style request whose callbacks are posted to ptyApplication's
     * currentActivity. When onResult is non-null, currentActivity has to be set at the time the
     * reply arrives, because runOnUiThread is called on it without a check. A null onResult still
     * performs the request and discards the result.
     */
    public void get(String action, Bundle b, final OnResult onResult) {
        Thread thx = new Thread(new Runnable() {
            public void run() {

                // apiUrl and action are concatenated directly, so the action supplies its own
                // leading slash.
                final String ret = HttpClient.getInstance(ptyApplication.get()).getGet(apiUrl + action, b);

                try {
                    final JSONObject json = new JSONObject(ret);

                    ptyLog.ptyDebug("get() finished. currentActivity = " + ptyApplication.get().currentActivity);

                    // optString turns a JSON boolean true into "true", so either {"ret":true} or
                    // {"return":"true"} selects onSuccess; anything else, including a missing
                    // field, selects onFail.
                    if (json.optString("ret").equals("true") || json.optString("return").equals("true")) {

                        if (onResult != null) {
                            // json is final so the Runnable can capture it; the callback then runs
                            // on the UI thread, where views can be touched.
                            ptyApplication.get().currentActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ptyLog.ptyDebug("onSuccess. json = " + json.toString());
                                    onResult.onSuccess(json);
                                }
                            });
                        }

                    } else {

                        if (onResult != null) {
                            ptyApplication.get().currentActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ptyLog.ptyDebug("onFail. json = " + json.toString());
                                    onResult.onFail(json);
                                }
                            });
                        }

                    }

                } catch (JSONException e) {
                    // Reached when the body is empty or not a JSON object, for example an HTML
                    // error page; onError receives null instead of a parsed object.
                    if (onResult != null) {
                        ptyApplication.get().currentActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ptyLog.ptyDebug("[ERROR] onError");
                                onResult.onError(null);
                            }
                        });
                    }
                    e.printStackTrace();
                }

            }
        }, "");

        thx.start();
    }

    /**
     * Same outcome handling as get(OnResult), but action is used unchanged as the complete URL
     * instead of being joined to apiUrl.
     */
    public void getFromURL(final String action, Bundle b, final OnResult onResult) {
        Thread thx = new Thread(new Runnable() {
            public void run() {

                // The Bundle is sent through HttpClient.getPost, the same call post() uses.
                final String ret = HttpClient.getInstance(ptyApplication.get()).getPost(action, b);

                try {
                    final JSONObject json = new JSONObject(ret);

                    if (json.optString("ret").equals("true") || json.optString("return").equals("true")) {

                        if (onResult != null) {
                            ptyApplication.get().currentActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onResult.onSuccess(json);
                                }
                            });
                        }

                    } else {

                        if (onResult != null) {
                            ptyApplication.get().currentActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onResult.onFail(json);
                                }
                            });
                        }

                    }

                } catch (JSONException e) {
                    if (onResult != null) {
                        ptyApplication.get().currentActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onResult.onError(null);
                            }
                        });
                    }
                    e.printStackTrace();
                }

            }
        }, "");

        thx.start();
    }

    /**
     * Fetches the server-side app configuration asynchronously and stores its "item" object in
     * mobileAppConfig before forwarding the whole reply; onResult must be non-null because all
     * three callbacks are forwarded without a null check.
     */
    public void getMobileAppConfig(final OnResult onResult) {
        Bundle b = new Bundle();
        get("/app/api/getMobileAppConfig/", b, new OnResult() {
            @Override
            public void onSuccess(JSONObject json) {
                ptyLog.ptyDebug("getSync onSuccess");

                // optJSONObject returns null when "item" is absent or not an object, which resets
                // the config so every lookup falls back to "" or 0.
                mobileAppConfig.json = json.optJSONObject("item");
                if (mobileAppConfig.json != null) {
                    ptyLog.ptyDebug("mobileAppConfig.json = " + mobileAppConfig.json.toString());
                } else {
                    ptyLog.ptyDebug("mobileAppConfig.json = (not setting)");
                }

                // Runs after mobileAppConfig.json has been replaced, so the caller's onSuccess
                // already sees the new configuration.
                onResult.onSuccess(json);
            }

            @Override
            public void onFail(JSONObject json) {
                onResult.onFail(json);
            }

            @Override
            public void onError(JSONObject json) {
                onResult.onError(json);
            }
        });
    }

    /**
     * Blocking variant of getMobileAppConfig: because getSync joins its worker thread, the config
     * has been stored by the time this returns when called from the UI thread or with no current
     * activity.
     */
    public void getMobileAppConfigSync(final OnResult onResult) {
        Bundle b = new Bundle();
        getSync("/app/api/getMobileAppConfig/", b, new OnResult() {
            @Override
            public void onSuccess(JSONObject json) {
                ptyLog.ptyDebug("getSync onSuccess");

                mobileAppConfig.json = json.optJSONObject("item");
                if (mobileAppConfig.json != null) {
                    ptyLog.ptyDebug("mobileAppConfig.json = " + mobileAppConfig.json.toString());
                } else {
                    ptyLog.ptyDebug("mobileAppConfig.json = (not setting)");
                }

                onResult.onSuccess(json);
            }

            @Override
            public void onFail(JSONObject json) {
                onResult.onFail(json);
            }

            @Override
            public void onError(JSONObject json) {
                onResult.onError(json);
            }
        });
    }

    /**
     * Performs the request on a worker thread but waits for it with join(), then parses the reply
     * on the calling thread. Callbacks go through currentActivity.runOnUiThread when an activity
     * is set, and run directly otherwise. Callers on the UI thread block for the whole network
     * round trip.
     */
    public void getSync(final String action, final Bundle b, final OnResult onResult) {
        // A one-element array lets the anonymous Runnable hand its result back, since a captured
        // local variable must be effectively final and cannot be reassigned inside it.
        final String[] answer = {""};
        Thread thx = new Thread(new Runnable() {
            public void run() {

                // Like get(OnResult), this joins apiUrl and action without inserting a slash.
                answer[0] = HttpClient.getInstance(ptyApplication.get()).getGet(apiUrl + action, b);
            }
        });
        thx.start();
        try {
            // join() is what makes answer[0] visible here; if the wait is interrupted, answer[0]
            // may still be the initial "", which fails to parse and reaches onError(null).
            thx.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // The answer is handled on the calling thread, so on the UI thread the callback has run when
        // getSync returns.
        final String ret = answer[0];

        ptyLog.ptyDebug("ret = " + ret);

        try {
            final JSONObject json = new JSONObject(ret);

            // Same truthiness rule as get(OnResult): {"ret":"true"} or {"return":true} is success,
            // anything else is failure.
            if (json.optString("ret").equals("true") || json.optString("return").equals("true")) {

                if (onResult != null) {
                    if (ptyApplication.get().currentActivity != null) {
                        ptyApplication.get().currentActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onResult.onSuccess(json);
                            }
                        });
                    } else {
                        onResult.onSuccess(json);
                    }
                }

            } else {
                // Unlike the success and error branches, this path calls onResult without first
                // checking it for null.
                if (ptyApplication.get().currentActivity != null) {
                    ptyApplication.get().currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onResult.onFail(json);
                        }
                    });
                } else {
                    onResult.onFail(json);
                }

            }

        } catch (JSONException e) {
            // Reached for an empty or non-JSON reply, including the interrupted case above.
            if (onResult != null) {
                if (ptyApplication.get().currentActivity != null) {
                    ptyApplication.get().currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onResult.onError(null);
                        }
                    });
                } else {
                    onResult.onError(null);
                }
            }
            e.printStackTrace();
        }
    }

    /**
     * Asynchronous request sent through HttpClient.getPost, with the same three-way outcome
     * handling and UI-thread dispatch as get(OnResult).
     */
    public void post(final String action, Bundle b, final OnResult onResult) {
        Thread thx = new Thread(new Runnable() {
            public void run() {

                // A "/" is inserted here, so actions passed to post are written without a leading
                // slash, for example "user/api/login/" becomes apiUrl + "/user/api/login/".
                final String ret = HttpClient.getInstance(ptyApplication.get()).getPost(apiUrl + "/" + action, b);

                try {
                    final JSONObject json = new JSONObject(ret);

                    if (json.optString("ret").equals("true") || json.optString("return").equals("true")) {

                        if (onResult != null) {
                            ptyApplication.get().currentActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onResult.onSuccess(json);
                                }
                            });
                        }

                    } else {

                        if (onResult != null) {
                            ptyApplication.get().currentActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onResult.onFail(json);
                                }
                            });
                        }

                    }

                } catch (JSONException e) {
                    if (onResult != null) {
                        ptyApplication.get().currentActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onResult.onError(null);
                            }
                        });
                    }
                    e.printStackTrace();
                }

            }
        }, "");

        thx.start();
    }

    /**
     * Sends an encrypted request and decrypts the reply using a key read from the application's
     * manifest meta-data under "platyEncodeKey". The key lookup happens on the calling thread; the
     * network call, decoding and parsing happen on a new thread, and callbacks are posted to the
     * current activity as in post().
     */
    public void postAes256hmac(final String action, final Bundle b, final OnResult onResult) {
        ApplicationInfo appInfo = null;
        try {
            // GET_META_DATA is required for ApplicationInfo.metaData to be populated with the
            // manifest's meta-data entries.
            appInfo = ptyApplication.get().getPackageManager().getApplicationInfo(ptyApplication.get().getPackageName(), PackageManager.GET_META_DATA);
            ptyLog.ptyDebug("appInfo = " + appInfo);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            ptyLog.ptyDebug("appInfo error!");
        }

        final Bundle aBundle = appInfo.metaData;
        for (String key : aBundle.keySet()) {
            ptyLog.ptyDebug("bundle. " + key);
        }
        ptyLog.ptyDebug("bundle = " + aBundle.keySet());

        // The same key string is passed both to HttpClient for the request and to
        // ptyUtils.aes256hmac.decode for the reply, so both sides must use it consistently.
        final String password = aBundle.getString("platyEncodeKey");
        ptyLog.ptyDebug("platyEncodeKey = " + (password != null ? "(set)" : "(null)"));

        Thread thx = new Thread(new Runnable() {
            public void run() {

                // The reply is expected to be a JSON object whose "encoded" field carries the
                // encrypted payload.
                final String ret0 = HttpClient.getInstance(ptyApplication.get()).getPostAes256hmac(apiUrl + "/" + action, b, password);

                try {

                    JSONObject json0 = new JSONObject(ret0);
                    // A missing "encoded" field gives optString's default "", which is passed to
                    // decode as is; the decoded text must itself be a JSON object, or the parse
                    // below falls through to onError(null).
                    final String ret = ptyUtils.aes256hmac.decode(json0.optString("encoded"), password);
                    ptyLog.ptyDebug("decoded result = " + ret);

                    final JSONObject json = new JSONObject(ret);

                    if (json.optString("ret").equals("true") || json.optString("return").equals("true")) {

                        if (onResult != null) {
                            ptyApplication.get().currentActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onResult.onSuccess(json);
                                }
                            });
                        }

                    } else {

                        if (onResult != null) {
                            ptyApplication.get().currentActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onResult.onFail(json);
                                }
                            });
                        }

                    }

                } catch (JSONException e) {
                    if (onResult != null) {
                        ptyApplication.get().currentActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onResult.onError(null);
                            }
                        });
                    }
                    e.printStackTrace();
                }

            }
        }, "");

        thx.start();
    }

    /**
     * Affects requests started after this call. get(OnResult) and getSync append the action
     * directly, while post, postAes256hmac and the apiInterface get overload insert "/" between
     * the base and the action, so the base's trailing slash combines differently with each.
     */
    public void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    /**
     * Read-only view over a server JSON object that tolerates a null object: lookups return "" or
     * 0 instead of throwing.
     */
    public class Item {
        public JSONObject json;
        public ptyApi api;

        public Item(ptyApi api, JSONObject item) {
            this.json = item;
            this.api = api;
        }

        /**
         * Returns "" when the whole object is null and optString's default "" when the key is
         * missing, so callers can concatenate the result without null checks.
         */
        public String get(String type) {
            if (json == null) {
                ptyLog.ptyDebug("[ERROR] json item is NULL");
                return new String("");
            }

            String r = json.optString(type);

            if (r == null) {
                ptyLog.ptyDebug("[WARNING] " + type + " is null");
                r = new String("");
            }

            return r;
        }

        /**
         * optInt returns 0 for a missing key or a value it cannot convert, and also coerces
         * numeric strings, so {"push_enabled":"1"} gives 1.
         */
        public int getInt(String type) {
            if (json == null) return 0;

            return json.optInt(type);
        }
    }

    /**
     * Holds the configuration object fetched by getMobileAppConfig; all behaviour comes from Item.
     */
    public class ConfigItem extends Item {
        public ConfigItem(ptyApi api, JSONObject item) {
            super(api, item);
        }
    }

    /**
     * The logged-in user's record, built from a login or sign-in reply, with methods that send
     * profile changes to the server. The accessors here read json directly, so they need a
     * non-null json object.
     */
    public class UserItem extends Item {
        public UserItem(ptyApi api, JSONObject item) {
            super(api, item);
        }

        /**
         * Overrides Item.get without Item's null-object check.
         */
        public String get(String type) {
            return json.optString(type);
        }

        public String getId() {
            return json.optString("id");
        }

        public String getUserId() {
            return json.optString("userId");
        }

        public String getNickName() {
            return json.optString("nickName");
        }

        public String getPoint() {
            return json.optString("point");
        }

        public int getPushReceived() {
            return getInt("pushReceived");
        }

        /**
         * Per-user settings are stored as flat keys with an "appConfig_" prefix;
         * getAppConfig("sound") reads "appConfig_sound".
         */
        public String getAppConfig(String type) {
            String result = json.optString("appConfig_" + type);
            ptyLog.ptyDebug("getAppConfig(" + type + ") = " + result);
            return result;
        }

        /**
         * Only the exact string "1" is true; "true", "0", "" or a missing key all give false.
         */
        public boolean getAppConfigBool(String type) {
            boolean result = json.optString("appConfig_" + type).equals("1" ) ? true : false;
            ptyLog.ptyDebug("getAppConfigBool(" + type + ") = " + result);
            return result;
        }

        /**
         * A missing key yields "", and a value such as "abc" fails to parse; both raise
         * NumberFormatException, which is swallowed so the result stays 0.
         */
        public int getAppConfigInt(String type) {
            int result = 0;
            try {
                result = Integer.parseInt(json.optString("appConfig_" + type));
            } catch (NumberFormatException e) {

            }
            ptyLog.ptyDebug("getAppConfigInt(" + type + ") = " + result);
            return result;
        }

        /**
         * getInt coerces the server's value, so both 1 and "1" mark a guest; any other value or a
         * missing key does not.
         */
        public boolean isGuest() {
            ptyLog.ptyDebug("isGuest s = " + get("isGuest"));
            ptyLog.ptyDebug("isGuest i = " + getInt("isGuest"));
            return getInt("isGuest") == 1 ? true : false;
        }

        /**
         * Sends the bitmap as a base64-encoded PNG string in "buffer", with "type" naming that
         * encoding. Only success is reported: onFail and onError are empty, so the caller gets no
         * callback on failure, and onSuccess may be null.
         */
        public void updateProfileImage(Bitmap bitmap, final ptyInterface.OnSuccess onSuccess) {
            Bundle b = new Bundle();
            b.putString("type", "base64EncodedPng");
            b.putString("buffer", ptyUtils.getBase64EncodedPngFromBitmap(bitmap));

            // Sent through api.post, which puts another "/" in front of this action.
            api.post("/user/api/updateProfileImage/", b, new OnResult() {
                @Override
                public void onSuccess(JSONObject json) {
                    ptyLog.ptyDebug("usersss.updateProfileImage() success. json = " + json.toString() + ", onSuccess = " + onSuccess);
                    if (onSuccess != null) {
                        onSuccess.onSuccess(json);
                    }
                }

                @Override
                public void onFail(JSONObject json) {

                }

                @Override
                public void onError(JSONObject json) {

                }
            });
        }

        /**
         * Sends the new name only; the local json is not updated here, so callers refresh through
         * getUserInfo if they need the new value locally.
         */
        public void updateNickName(String nickName, final OnResult onResult) {
            Bundle b = new Bundle();
            b.putString("nickName", nickName);
            api.get("/user/api/updateNickName/", b, onResult);
        }

        public void updatePassword(String oldPassword, String password1, String password2, OnResult onResult) {
            Bundle b = new Bundle();
            b.putString("oldPassword", oldPassword);
            b.putString("password1", password1);
            b.putString("password2", password2);

            // No leading slash here because post() inserts one.
            api.post("user/api/updatePassword/", b, onResult);
        }

        /**
         * Writes the value into the local json before the request, so getAppConfig returns the new
         * value immediately; the local copy keeps it even if the server later reports onFail or
         * onError.
         */
        public void updateAppConfig(String type, String value, final OnResult onResult) {

            // before updating, update local data
            try {
                // JSONObject.put throws JSONException only for a null key; the value is stored as
                // a string either way.
                json.put("appConfig_" + type, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Bundle b = new Bundle();
            b.putString("type", type);
            b.putString("value", value);
            api.get("/user/api/updateAppConfig/", b, onResult);
        }

        /**
         * Converts the number to its decimal string, for example 5 becomes "5", which
         * getAppConfigInt reads back with Integer.parseInt.
         */
        public void updateAppConfig(String type, int value, final OnResult onResult) {
            ptyLog.ptyDebug("updateAppConfig(" + type + ") = " + value);
            updateAppConfig(type, String.valueOf(value), onResult);
        }

        /**
         * Passes the caller's Bundle through unchanged, so the caller chooses every parameter
         * name.
         */
        public void updateSomething(Bundle b, final OnResult onResult) {
            api.post("user/api/updateSomething/", b, onResult);
        }

        /**
         * Encodes the flag as "1" or "0", the same encoding getPushReceived reads back through
         * getInt.
         */
        public void updatePushReceived(boolean flag, final OnResult onResult) {
            Bundle b = new Bundle();
            b.putString("value", flag == true ? "1" : "0");
            api.get("/user/api/updatePushReceived/", b, onResult);
        }

        /**
         * Registers the Kakao profile's nickname, email, thumbnail, numeric id and UUID with the
         * server; on success the saved credentials are derived from that id.
         */
        public void updateKakaoLogin(final UserProfile profile, final OnResult onResult) {
            Bundle b = new Bundle();

            b.putString("nickName", profile.getNickname());
            b.putString("email", profile.getEmail());
            b.putString("profileImageUrl", profile.getThumbnailImagePath());
            b.putString("userId", String.valueOf(profile.getId()));
            b.putString("uuid", profile.getUUID());

            api.get("/user/api/updateKakaoLogin/", b, new OnResult() {
                // For profile id 123 the saved values become "kakao_123" and "pwd_kakao_123", the
                // same form loginMobileKakao saves.
                public void onSuccess(JSONObject json) {
                    // fix appConfig
                    ptyApplication.get().appConfig.set("userId", "kakao_" + profile.getId());
                    ptyApplication.get().appConfig.set("userPassword", "pwd_kakao_" + profile.getId());
                    onResult.onSuccess(json);
                }

                public void onFail(JSONObject json) {
                    onResult.onFail(json);
                }

                public void onError(JSONObject json) {
                    onResult.onError(json);
                }
            });
        }

        /**
         * First step of an email change; the server's answer to updateEmail_verifyAuthCode decides
         * whether the change completes.
         */
        public void updateEmail_sendAuthCode(String email, OnResult onResult) {
            Bundle b = new Bundle();
            b.putString("email", email);

            api.get("/user/api/updateEmail_sendAuthCode/", b, onResult);
        }

        public void updateEmail_verifyAuthCode(String authCode, OnResult onResult) {
            Bundle b = new Bundle();
            b.putString("authCode", authCode);

            api.get("/user/api/updateEmail_verifyAuthCode/", b, onResult);
        }

        /**
         * provider and phoneNumber are sent as given; their formats are decided by the server.
         */
        public void updatePhoneNumber_sendAuthCode(String provider, String phoneNumber, OnResult onResult) {
            Bundle b = new Bundle();
            b.putString("phoneNumber", phoneNumber);
            b.putString("provider", provider);

            api.get("/user/api/updatePhoneNumber_sendAuthCode/", b, onResult);
        }

        public void updatePhoneNumber_verifyAuthCode(String authCode, OnResult onResult) {
            Bundle b = new Bundle();
            b.putString("authCode", authCode);

            api.get("/user/api/updatePhoneNumber_verifyAuthCode/", b, onResult);
        }

        /**
         * Sends no parameters, so the server identifies the user and number from its own session
         * state.
         */
        public void updatePhoneNumberByAuth(final OnResult onResult) {
            Bundle b = new Bundle();
            api.get("/user/api/updatePhoneNumberByAuth/", b, onResult);
        }

        public void updateBirthday(String birthday, OnResult onResult) {
            Bundle b = new Bundle();
            b.putString("value", birthday);
            api.get("/user/api/updateBirthday/", b, onResult);
        }

        public void updateAge(String age, OnResult onResult) {
            Bundle b = new Bundle();
            b.putString("value", age);
            api.get("/user/api/updateAge/", b, onResult);
        }

        public void updateMarried(String yn, OnResult onResult) {
            Bundle b = new Bundle();
            b.putString("value", yn);
            api.get("/user/api/updateMarried/", b, onResult);
        }

        /**
         * Refreshes the local user record with the server's full reply; onResult may be null.
         */
        public void getUserInfo(final OnResult onResult) {
            Bundle b = new Bundle();
            api.get("/user/api/getUserInfo/", b, new OnResult() {
                @Override
                public void onSuccess(JSONObject json) {
                    // Replaces the json of api.user.userItem rather than of this object, so
                    // userItem must already be non-null, which only a successful login or sign-in
                    // sets up.
                    api.user.userItem.json = json;

                    if (onResult != null) {
                        onResult.onSuccess(json);
                    }
                }

                @Override
                public void onFail(JSONObject json) {
                    if (onResult != null) {
                        onResult.onFail(json);
                    }
                }

                @Override
                public void onError(JSONObject json) {
                    if (onResult != null) {
                        onResult.onError(json);
                    }
                }
            });
        }

        /**
         * The password is sent as "oldPassword"; the local userItem is not cleared here.
         */
        public void leave(String oldPassword, final OnResult onResult) {
            ptyLog.ptyDebug("leave()");
            Bundle b = new Bundle();
            b.putString("oldPassword", oldPassword);
            api.post("user/api/leave/", b, onResult);
        }
    }

    /**
     * A single comment record from a board; static, so it holds its own ptyApi reference instead
     * of an enclosing instance.
     */
    public static class CommentItem {
        public JSONObject json;
        public ptyApi api;

        public CommentItem(ptyApi api, JSONObject item) {
            this.json = item;
            this.api = api;
        }

        public String get(String type) {
            return json.optString(type);
        }

        public int getInt(String type) {
            return json.optInt(type);
        }
    }

    /**
     * A board post, identified to the server by its "board" and "id" fields, with methods that
     * toggle state, load comments and share the post through other apps.
     */
    public static class BoardItem {
        public JSONObject json;
        public ptyApi api;
        /**
         * Filled only by getComments, which empties and rebuilds it on each successful load.
         */
        public ArrayList<CommentItem> commentItems = new ArrayList<>();

        public BoardItem(ptyApi api, JSONObject item) {
            this.json = item;
            this.api = api;
        }

        public String get(String type) {
            return json.optString(type);
        }

        public int getInt(String type) {
            return json.optInt(type);
        }

        /**
         * Loads this post's comments into commentItems. The reply is expected to contain an
         * "items" array; onSuccess is called with null, so callers read commentItems instead of
         * the JSON.
         */
        public void getComments(final ptyApi.OnResult onResult) {
            Bundle b = new Bundle();
            b.putString("board", get("board"));
            b.putString("id", get("id"));

            api.get("/board/api/getComments/", b, new OnResult() {
                public void onSuccess(JSONObject json) {
                    // Clearing first keeps a repeated load from appending duplicates of comments
                    // already held.
                    BoardItem.this.commentItems.clear();
                    JSONArray arr = json.optJSONArray("items");
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject obj = arr.optJSONObject(i);
                        BoardItem.this.commentItems.add(new CommentItem(api, obj));
                    }
                    onResult.onSuccess(null);
                }

                public void onFail(JSONObject json) {
                    onResult.onFail(json);
                }

                public void onError(JSONObject json) {
                    onResult.onError(json);
                }
            });
        }

        /**
         * Asks the server to flip the like state and copies the returned "user_liked" and
         * "likeCount" into this post's json, so the local copy matches without reloading the post.
         */
        public void toggleLike(final ptyApi.OnResult onResult) {
            Bundle b = new Bundle();
            b.putString("board", get("board"));
            b.putString("id", get("id"));

            // The callback's json parameter shadows the field, so this alias is how the callback
            // reaches the post's own object.
            final JSONObject finalJson = json;

            api.get("/board/api/toggleLike/", b, new OnResult() {
                public void onSuccess(JSONObject json) {
                    try {
                        finalJson.put("user_liked", json.optString("user_liked"));
                        finalJson.put("likeCount", json.optString("likeCount"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    onResult.onSuccess(json);
                }

                public void onFail(JSONObject json) {
                    onResult.onFail(json);
                }

                public void onError(JSONObject json) {
                    onResult.onError(json);
                }
            });
        }

        /**
         * Same pattern as toggleLike, but only "user_favorite" is copied back from the reply.
         */
        public void toggleFavorite(final ptyApi.OnResult onResult) {
            Bundle b = new Bundle();
            b.putString("board", get("board"));
            b.putString("id", get("id"));

            final JSONObject finalJson = json;

            api.get("/board/api/toggleFavorite/", b, new OnResult() {
                public void onSuccess(JSONObject json) {
                    try {
                        finalJson.put("user_favorite", json.optString("user_favorite"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    onResult.onSuccess(json);
                }

                public void onFail(JSONObject json) {
                    onResult.onFail(json);
                }

                public void onError(JSONObject json) {
                    onResult.onError(json);
                }
            });
        }

        /**
         * Posts a comment with parentId "0" and the bitmap attached as a base64-encoded PNG string
         * in "attachBuffer1".
         */
        public void writeComment(String content, Bitmap bitmap, final OnResult onResult) {
            Bundle b = new Bundle();
            b.putString("board", get("board"));
            b.putString("id", get("id"));
            b.putString("parentId", "0");
            b.putString("content", content);
            b.putString("attachBuffer1", ptyUtils.getBase64EncodedPngFromBitmap(bitmap));

            api.post("/board/api/writeComment/", b, onResult);
        }

        /**
         * Reports one share through the given channel name and copies the server's new
         * "snsShareCount" into this post. onResult may be null, which is how every share method
         * calls it, and onFail and onError do nothing.
         */
        public void increaseSnsShareCount(String sns, final OnResult onResult) {
            Bundle b = new Bundle();
            b.putString("board", get("board"));
            b.putString("id", get("id"));
            b.putString("snsType", sns);
            api.get("/board/api/increaseSnsShareCount/", b, new OnResult() {
                @Override
                public void onSuccess(JSONObject json) {
                    try {
                        if (BoardItem.this.json != null) {
                            BoardItem.this.json.put("snsShareCount", json.optString("snsShareCount"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (onResult != null) {
                        onResult.onSuccess(json);
                    }
                }

                @Override
                public void onFail(JSONObject json) {

                }

                @Override
                public void onError(JSONObject json) {

                }
            });
        }

        public void shareBand() {
            String serviceDomain = get("shortUrl");

            // (?i) makes the match case-insensitive, and .*? stops at the first closing tag, so
            // each style block is removed separately before the rest of the HTML is converted to
            // text.
            String content = get("content").replaceAll("(?i)<style.*?>.*?</style>", "");
            content = stripHtml(content);
            // Html.fromHtml puts U+FFFC, the object replacement character, where an image was;
            // removing it keeps stray placeholder characters out of the shared text.
            content = content.replace("\ufffc", "");
            content = content.trim();
            String text = String.format(Locale.KOREA, "%s\n\n%s", content, get("shortUrl"));
            ptyLog.ptyDebug("text = " + text);

            {
                Log.i("shareBand", "Call");
                // getLaunchIntentForPackage returns null when no app with that package is
                // installed, and starting a null intent throws, which lands in the catch.
                try {
                    // The decoded value is discarded; the call only raises an exception for a
                    // malformed short URL or an unknown charset, which also ends the share.
                    URLDecoder.decode(serviceDomain, "UTF-8");
                    Intent i = ptyApplication.get().getPackageManager().getLaunchIntentForPackage("com.nhn.android.band");
                    ptyApplication.get().getCurrentActivity().startActivity(i);
                } catch (Exception e) {
                    ptyApplication.get().getCurrentActivity().ptyShowToast("밴드를 설치해 주세요");
                    return;
                }
            }

            // 밴드 으로 보내기: 프론트가 보내고 싶은 텍스트
            String url = "bandapp://create/post?text=" + ptyUtils.urlEncode(text) + "&route=" + ptyUtils.urlEncode(serviceDomain);
            // "%EF%BF%BC" is the UTF-8 percent-encoding of U+FFFC, so any placeholder left in the
            // encoded text is removed as well.
            url = url.replace("%EF%BF%BC","");
            ptyLog.ptyDebug("url = " + url);
            Uri uri = Uri.parse(url);
            ptyLog.ptyDebug("uri = " + uri.toString());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            ptyApplication.get().getCurrentActivity().startActivity(intent);

            // Counted only after both activities were started, since the failure path above
            // returns early.
            increaseSnsShareCount("band", null);
        }

        /**
         * Opens the system chooser for any app that accepts plain text, with the subject "[
         * appTitle ]" and the body title, a blank line, then the short URL.
         */
        public void shareEtc() {
            String snsShareTitle = String.format(Locale.KOREA, "[ %s ]", api.mobileAppConfig.get("appTitle"));
            String snsShareContent = get("title") + "\n\n" + get("shortUrl");

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, snsShareTitle);
            intent.putExtra(Intent.EXTRA_TEXT, snsShareContent);
            Intent chintent = Intent.createChooser(intent, "공유");
            ptyApplication.get().getCurrentActivity().startActivity(chintent);

            increaseSnsShareCount("etc", null);
        }

        /**
         * Sends the short URL as plain text straight to an installed app whose package name starts
         * with com.facebook.katana, chosen by querying which activities accept the intent. When
         * none is found a toast is shown and the share is not counted.
         */
        public void shareFacebook() {
            String shareTitle = String.format(Locale.KOREA, "[ %s ]", api.mobileAppConfig.get("appTitle"));
            String detailUrl = String.format(Locale.KOREA, "%s", get("shortUrl"));
            ptyLog.ptyDebug("detailUrl = " + detailUrl);

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, api.mobileAppConfig.get("appTitle"));
            intent.putExtra(Intent.EXTRA_TEXT, detailUrl);
            // Extras are keyed, so this second EXTRA_SUBJECT replaces the app title put above, and
            // the post's title is what gets sent.
            intent.putExtra(Intent.EXTRA_SUBJECT, get("title"));

            // MATCH_DEFAULT_ONLY limits the query to activities that can be started by this
            // implicit intent.
            boolean resolved = false;
            List<ResolveInfo> resolvedInfoList = ptyApplication.get().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resolvedInfoList) {
                if (resolveInfo.activityInfo.packageName.startsWith("com.facebook.katana")) {
                    intent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                    resolved = true;
                    break;
                }
            }
            // setClassName turned the intent into an explicit one, so the chooser is skipped and
            // only the matched package receives it.
            if (resolved) {
                ptyApplication.get().getCurrentActivity().startActivity(intent);
                increaseSnsShareCount("facebook", null);
            } else {
                ptyApplication.get().getCurrentActivity().ptyShowToast("페이스북을 설치해 주세요");
            }
        }

        public void shareKakaoStory() {
            String snsShareTitle = String.format(Locale.KOREA, "[ %s ]", api.mobileAppConfig.get("appTitle"));
            String snsShareContent = get("title");
            String snsShareImageUrl = get("previewImageUrl");

            String content = get("content").replaceAll("(?i)<style.*?>.*?</style>", "");
            content = stripHtml(content);
            content = content.replace("\ufffc", "");
            content = content.trim();
            ptyLog.ptyDebug("content = " + content);

            String shareBody = String.format(Locale.KOREA, "%s\n%s", content, get("shortUrl"));
            ptyLog.ptyDebug("shareBody = " + shareBody);
            // The body is URL-encoded before the encoded U+FFFC is removed, matching the cleanup
            // in shareBand.
            String encodedShareBody = ptyUtils.urlEncode(shareBody).replace("%EF%BF%BC","");
            ptyLog.ptyDebug("encoded shareBody = " + encodedShareBody);

            String appId = ptyApplication.get().getPackageName();
            String appName = api.mobileAppConfig.get("appTitle");

            // Assembled by concatenation as a single-quoted object literal, and encoded as a whole
            // when it is put into the URI below.
            String urlInfo = "{title:'" + snsShareTitle + "',desc:'" + snsShareContent + "',imageurl:['" + snsShareImageUrl +"']}";

            // appver and apiver are fixed at "1.0"; only the appname and urlinfo values are
            // encoded here, because post is already encoded.
            String url = String.format("storylink://posting?post=%s&appid=%s&appver=1.0&apiver=1.0&appname=%s&urlinfo=%s"
                    , encodedShareBody
                    , appId
                    , ptyUtils.urlEncode(appName)
                    , ptyUtils.urlEncode(urlInfo));

            ptyLog.ptyDebug("url = " + url);

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

            try {
                ptyApplication.get().getCurrentActivity().startActivity(intent);
                increaseSnsShareCount("kakaostory", null);
            }  catch (Exception e) {
                ptyApplication.get().getCurrentActivity().ptyShowToast("카카오스토리를 설치해 주세요");
            }
        }

        /**
         * Delegates unchanged to shareKakaoTalk2.
         */
        public void shareKakaoTalk(ptyActivity activity, int shareType) {
            shareKakaoTalk2(activity, shareType);
        }

        /**
         * Sends a feed message through KakaoLinkService. shareType 0 uses the post title, 1 uses
         * the cleaned post text, and any other value leaves the content empty so the message holds
         * only the app-title header. The image, the link and the single button all use the post's
         * preview image and short URL.
         */
        public void shareKakaoTalk2(ptyActivity activity, int shareType) {
            String shareContent = "";
            // Two independent checks rather than else-if; both cannot match at once, so at most
            // one piece of content is added.
            if (shareType == 0) {
                shareContent += get("title");
            }
            if (shareType == 1) {
                String content = get("content").replaceAll("(?i)<style.*?>.*?</style>", "");
                content = stripHtml(content);
                content = content.replace("\ufffc", "");
                content = content.trim();
                ptyLog.ptyDebug("content = " + content);

                shareContent += content;
            }

            // For appTitle "News" and shareType 0 with title "Hi", the result is "[ News ]", two
            // newlines, then "Hi".
            String title = String.format(Locale.KOREA, "[ %s ]\n\n%s", api.mobileAppConfig.get("appTitle"), shareContent);

            // shorter titles are kept as they are
            try {
                // substring(0, 200) cuts a 250-character title to its first 200 characters, and
                // returns a 200-character title unchanged.
                title = title.substring(0, 200);
            } catch (StringIndexOutOfBoundsException e) {
            }

            String imageUrl = get("previewImageUrl");
            String url = get("shortUrl");

            // The content's link and the button's link are built separately but point to the same
            // URL for both web and mobile web.
            FeedTemplate params = FeedTemplate
                    .newBuilder(ContentObject.newBuilder(title,
                            imageUrl,
                            LinkObject.newBuilder().setWebUrl(url)
                                    .setMobileWebUrl(url)
                                    .build())
                            .build())
                    .addButton(new ButtonObject("자세히 보기", LinkObject.newBuilder().setWebUrl(url)
                            .setMobileWebUrl(url)
                            .build()))
                    .build();

            // sendDefault reports asynchronously; the share count below is sent right after this
            // call returns, before either callback runs, so it is counted even when onFailure
            // follows.
            KakaoLinkService.getInstance().sendDefault(activity, params, new ResponseCallback<KakaoLinkResponse>() {
                // On failure the error text is logged, copied to the clipboard and followed by a
                // toast; onSuccess does nothing.
                @Override
                public void onFailure(final ErrorResult errorResult) {
                    Logger.e(errorResult.toString());
                    ClipboardManager clipboard = (ClipboardManager) ptyApplication.get().getSystemService(ptyApplication.get().CLIPBOARD_SERVICE);

                    ClipData clip = ClipData.newPlainText("카카오톡 에러", errorResult.toString());
                    clipboard.setPrimaryClip(clip);

                    ptyLog.ptyDebug("shareKakaoTalk() error");
                    ptyLog.ptyDebug(errorResult.toString());

                    ptyApplication.get().getCurrentActivity().ptyShowToast("카카오톡을 설치해 주세요");
                }

                @Override
                public void onSuccess(final KakaoLinkResponse result) {
                }
            });

            // Passes null, so the reply only updates snsShareCount on this post.
            increaseSnsShareCount("kakaotalk", null);
        }

        /**
         * Opens the messaging app with the title and short URL prefilled through the "sms_body"
         * extra and the "vnd.android-dir/mms-sms" type.
         */
        public void shareSMS() {

            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
            String smsBody = get("title") + "\n" + get("shortUrl");
            sendIntent.putExtra("sms_body", smsBody);
            sendIntent.setType("vnd.android-dir/mms-sms");
            // Required because the activity is started from the application context rather than an
            // activity; Android rejects such a start without FLAG_ACTIVITY_NEW_TASK.
            sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ptyApplication.get().startActivity(sendIntent);

            increaseSnsShareCount("sms", null);
        }

        /**
         * Converts HTML to plain text, using the flags overload from API 24 (N) on and the
         * single-argument form on older releases, where the flags overload does not exist.
         */
        String stripHtml(String html) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString();
            } else {
                return Html.fromHtml(html).toString();
            }
        }

        /**
         * Copies the short URL to the clipboard under the label "[ appTitle ]", counts the share
         * as "url" and confirms with a toast.
         */
        public void shareUrl() {
            String snsShareTitle = String.format(Locale.KOREA, "[ %s ]", api.mobileAppConfig.get("appTitle"));
            String snsShareContent = get("shortUrl");
            ClipboardManager clipboard = (ClipboardManager) ptyApplication.get().getSystemService(ptyApplication.get().CLIPBOARD_SERVICE);

            ClipData clip = ClipData.newPlainText(snsShareTitle, snsShareContent);
            clipboard.setPrimaryClip(clip);

            increaseSnsShareCount("url", null);
            ptyApplication.get().getCurrentActivity().ptyShowToast("URL 이 복사되었습니다");
        }

    }

    /**
     * Login state and account requests for the current user. The login and sign-in methods store
     * the user record in userItem and save credentials in the application's appConfig so they can
     * be reused later.
     */
    public class User {
        private ptyApi api;

        /**
         * null means not logged in locally; set from a successful login, sign-up, social or Kakao
         * sign-in reply, and cleared by logout.
         */
        public UserItem userItem = null;

        public User(ptyApi api) {
            this.api = api;
        }

        /**
         * Checks only local state; isLogin asks the server instead.
         */
        public boolean isLoggin() {
            return userItem != null;
        }

        /**
         * Adds device and install details to b and returns the same Bundle. A push token is
         * included only when mobileAppConfig has push_enabled equal to 1, so getMobileAppConfig
         * should have completed first; otherwise the config is empty, getInt gives 0 and the token
         * is sent as "". Fields that cannot be read stay "".
         */
        public Bundle getDeviceInfo(Bundle b) {
            String token = "";
            ptyDeviceUuidFactory uuid = new ptyDeviceUuidFactory(ptyApplication.get());
            String deviceId = uuid.getDeviceUuid().toString();
            String installTime = "";
            String updateTime = "";
            String packageName = "";
            String versionName = "";
            String phoneModel = "";
            String sdkInt = "";

            // Push
            if (api.mobileAppConfig.getInt("push_enabled") == 1) {
                FirebaseInstanceId.getInstance().getToken();
                token = FirebaseInstanceId.getInstance().getToken();
                ptyLog.ptyDebug("token = " + token);
            } else {
                ptyLog.ptyDebug("푸쉬 서비스가 꺼져 있습니다. /admin/config/mobileapp/ 의 푸쉬 사용 여부 및 API KEY 를 세팅하세요");
            }

            // Flags 0 asks for the basic PackageInfo, which includes install and update times and
            // versionName.
            PackageInfo pInfo = null;
            try {
                pInfo = ptyApplication.get().getPackageManager().getPackageInfo(ptyApplication.get().getPackageName(), 0);
                Timestamp dinstallTime = new Timestamp(pInfo.firstInstallTime);
                Timestamp dupdateTime = new Timestamp(pInfo.lastUpdateTime);
                installTime = dinstallTime.toString();
                updateTime = dupdateTime.toString();

                packageName = pInfo.packageName;
                versionName = pInfo.versionName;

                // Set inside the try, so if the package lookup fails the model and SDK level are
                // also sent as "".
                phoneModel = android.os.Build.MODEL;
                sdkInt = String.valueOf(android.os.Build.VERSION.SDK_INT);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // Every key is always written, so the server receives the same parameter set whether
            // or not the values were found.
            b.putString("mobileAppType", "android");
            b.putString("androidPushToken", token);
            b.putString("androidDeviceId", deviceId);
            b.putString("androidInstallTime", installTime);
            b.putString("androidUpdateTime", updateTime);
            b.putString("androidPackageName", packageName);
            b.putString("androidVersionName", versionName);
            b.putString("androidDeviceModel", phoneModel);
            b.putString("androidSdkInt", sdkInt);

            return b;
        }

        /**
         * Sends the credentials plus device info. On success a new UserItem is built from the
         * whole reply and the credentials are saved in appConfig; onResult must be non-null.
         */
        public void login(final String userId, final String userPassword, final OnResult onResult) {
            Bundle b = new Bundle();
            b.putString("userId", userId);
            b.putString("userPassword", userPassword);

            // getDeviceInfo fills the same Bundle in place, so this reassignment keeps the same
            // object.
            b = getDeviceInfo(b);

            api.post("user/api/login/", b, new OnResult() {
                public void onSuccess(JSONObject json) {
                    // The entire reply becomes the user record, so UserItem's getters read fields
                    // such as "id" and "nickName" at its top level.
                    userItem = api.new UserItem(api, json);
                    ptyApplication.get().appConfig.set("userId", userId);
                    ptyApplication.get().appConfig.set("userPassword", userPassword);
                    onResult.onSuccess(json);
                }

                public void onFail(JSONObject json) {
                    onResult.onFail(json);
                }

                // A reply that is not JSON also shows a short toast before the caller's onError
                // runs.
                public void onError(JSONObject json) {
                    Toast.makeText(ptyApplication.get(), "현재 접속이 불안정하여 실행 할 수 없습니다. 잠시 후 다시 시도해주세요." ,Toast.LENGTH_SHORT).show();
                    onResult.onError(json);
                }
            });
        }

        /**
         * Asks the server whether its session is logged in; the result is only forwarded and
         * userItem is not changed. onResult may be null.
         */
        public void isLogin(final OnResult onResult) {
            Bundle b = new Bundle();
            api.get("/user/api/isLogin/", b, new ptyApi.OnResult() {
                @Override
                public void onSuccess(JSONObject json) {
                    if (onResult != null) {
                        onResult.onSuccess(json);
                    }
                }

                @Override
                public void onFail(JSONObject json) {
                    if (onResult != null) {
                        onResult.onFail(json);
                    }
                }

                @Override
                public void onError(JSONObject json) {
                    if (onResult != null) {
                        onResult.onError(json);
                    }
                }
            });
        }

        /**
         * userItem is cleared before the request is sent, so isLoggin reports false at once
         * whatever the server answers; the credentials saved in appConfig are left in place.
         */
        public void logout(final OnResult onResult) {
            Bundle b = new Bundle();
            userItem = null;
            api.get("/user/api/logout/", b, onResult);
        }

        /**
         * Includes device info alongside the nickname and email.
         */
        public void resetPasswordAndSendEmail(String nickName, String email, final ptyApi.OnResult onResult) {
            Bundle b = new Bundle();
            b.putString("nickName", nickName);
            b.putString("email", email);

            b = getDeviceInfo(b);
            api.get("/user/api/resetPasswordAndSendEmail/", b, onResult);
        }

        /**
         * Registers a new account and, on success, logs in locally: password1 is saved as the
         * stored password and the reply becomes the user record. The server checks that password1
         * and password2 agree.
         */
        public void sign(final String userId, final String email, String nickName, final String password1, final String password2, final ptyApi.OnResult onResult) {
            Bundle b = new Bundle();
            b.putString("userId", userId);
            b.putString("email", email);
            b.putString("nickName", nickName);
            b.putString("password1", password1);
            b.putString("password2", password2);

            b = getDeviceInfo(b);
            api.post("user/api/signMobileAppEmailNickName/", b, new OnResult() {
                public void onSuccess(JSONObject json) {
                    // Saved only after the server accepted the sign-up, so a rejected sign-up
                    // leaves the stored credentials as they were.
                    ptyApplication.get().appConfig.set("userId", userId);
                    ptyApplication.get().appConfig.set("userPassword", password1);
                    userItem = api.new UserItem(api, json);
                    onResult.onSuccess(json);
                }

                public void onFail(JSONObject json) {
                    onResult.onFail(json);
                }

                public void onError(JSONObject json) {
                    onResult.onError(json);
                }
            });
        }

        /**
         * Sends only the user id; the reply is forwarded and no local state is changed.
         */
        public void signMobileAppGuest(final String userId, ptyApi.OnResult onResult) {
            Bundle b = new Bundle();
            b.putString("userId", userId);

            api.get("/user/api/signMobileAppGuest/", b, onResult);
        }


        /**
         * The first step of phone-based sign-up; signVerifyPhoneAuthCode completes it with the
         * received code.
         */
        public void signSendPhoneAuthCode(String provider, String phoneNumber, ptyApi.OnResult onResult) {
            Bundle b = new Bundle();
            b.putString("phoneNumber", phoneNumber);
            b.putString("provider", provider);
            api.get("/user/api/signSendPhoneAuthCode/", b, onResult);

        }

        public void signVerifyPhoneAuthCode(String authCode, ptyApi.OnResult onResult) {
            Bundle b = new Bundle();
            b.putString("authCode", authCode);

            api.get("/user/api/signVerifyPhoneAuthCode/", b, onResult);
        }

        /**
         * Sends the provider name and its data as given, with device info. On success the stored
         * user id comes from the reply, not the input, and the password is derived from it.
         */
        public void signInBySocial(String provider, String data, final ptyApi.OnResult onResult) {


            Bundle b = new Bundle();
            b.putString("provider", provider);
            b.putString("socialData", data);

            b = getDeviceInfo(b);

            api.get("/user/api/signInBySocial/", b, new ptyApi.OnResult() {
                @Override
                public void onSuccess(JSONObject json) {
                    // For a reply with userId "s_42" the stored values become "s_42" and
                    // "pwd_social_s_42".
                    ptyApplication.get().appConfig.set("userId", json.optString("userId"));
                    ptyApplication.get().appConfig.set("userPassword", "pwd_social_" + json.optString("userId"));
                    userItem = api.new UserItem(api, json);
                    onResult.onSuccess(json);
                }

                @Override
                public void onFail(JSONObject json) {
                    onResult.onFail(json);
                }

                @Override
                public void onError(JSONObject json) {
                    onResult.onError(json);
                }
            });
        }

        /**
         * Logs in with a Kakao profile by sending its fields and device info to the server. Every
         * absent field is replaced with "", so the server receives each key. On success the
         * credentials saved are derived from the Kakao id and the reply becomes the user record.
         */
        public void loginMobileKakao(final MeV2Response profile, final ptyApi.OnResult onResult) {
            String nickName = (profile.getNickname() != null ? profile.getNickname() : "");
            String profileImageUrl = "";
            if (profile.getProfileImagePath() != null) {
                // Uses the full profile image when its path is non-empty and falls back to the
                // thumbnail for an empty path; a null path leaves "".
                profileImageUrl = profile.getProfileImagePath().length() > 0 ? profile.getProfileImagePath() : profile.getThumbnailImagePath();
            }
            String userId = String.valueOf(profile.getId());
            ptyDeviceUuidFactory uuid = new ptyDeviceUuidFactory(ptyApplication.get());
            String password = "GUEST_ANDROID_" + uuid.getDeviceUuid().toString();

            String email = "";
            String birthday = "";
            String displayId = "";
            String phoneNumber = "";
            String ageRange = "";
            String gender = "";

            // Account fields may be missing when the user has not granted them, so each one is
            // checked separately.
            if (profile.getKakaoAccount() != null) {
                email = (profile.getKakaoAccount().getEmail() != null ? profile.getKakaoAccount().getEmail() : "");
                birthday = (profile.getKakaoAccount().getBirthday() != null ? profile.getKakaoAccount().getBirthday() : "");
                displayId = (profile.getKakaoAccount().getDisplayId() != null ? profile.getKakaoAccount().getDisplayId() : "");
                phoneNumber = (profile.getKakaoAccount().getPhoneNumber() != null ? profile.getKakaoAccount().getPhoneNumber() : "");
                ageRange = (profile.getKakaoAccount().getAgeRange() != null ? profile.getKakaoAccount().getAgeRange().getValue() : "");
                gender = (profile.getKakaoAccount().getGender() != null ? profile.getKakaoAccount().getGender().getValue() : "");
            }

            ptyLog.ptyDebug("nickName = " + nickName);
            ptyLog.ptyDebug("profileImageUrl = " + profileImageUrl);
            ptyLog.ptyDebug("userId = " + userId);
            ptyLog.ptyDebug("email = " + email);
            ptyLog.ptyDebug("birthday = " + birthday);
            ptyLog.ptyDebug("displayId = " + displayId);
            ptyLog.ptyDebug("phoneNumber = " + phoneNumber);
            ptyLog.ptyDebug("ageRange = " + ageRange);
            ptyLog.ptyDebug("gender = " + gender);
            Bundle b = new Bundle();
            b.putString("nickName", nickName);
            b.putString("birthday", birthday);
            b.putString("gender", gender);
            b.putString("email", email);
            // The age range's value is sent under the key "age".
            b.putString("age", ageRange);
            b.putString("profileImageUrl", profileImageUrl);
            b.putString("userId", userId);

            b = getDeviceInfo(b);

            // Sent through get(), so the leading slash is needed for the joined URL.
            api.get("/user/api/loginMobileKakao/", b, new OnResult() {
                public void onSuccess(JSONObject json) {
                    // Same derivation as updateKakaoLogin, so either path leaves identical stored
                    // credentials for a given Kakao id.
                    ptyApplication.get().appConfig.set("userId", "kakao_" + profile.getId());
                    ptyApplication.get().appConfig.set("userPassword", "pwd_kakao_" + profile.getId());
                    userItem = api.new UserItem(api, json);
                    onResult.onSuccess(json);
                }

                public void onFail(JSONObject json) {
                    onResult.onFail(json);
                }

                public void onError(JSONObject json) {
                    onResult.onError(json);
                }
            });
        }
    }

}
