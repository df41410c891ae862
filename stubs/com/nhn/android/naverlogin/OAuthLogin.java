// Stand-in for the Naver login SDK's OAuthLogin: the login screen answers the handler on the main
// looper; the user cancels until setTestAccount gives an account, whose profile requestApi returns.
package com.nhn.android.naverlogin;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class OAuthLogin {
    public enum OAuthLoginState { NEED_LOGIN, OK }

    public enum OAuthErrorCode {
        NONE(""), USER_CANCEL("user_cancel");

        private final String code;

        OAuthErrorCode(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    private static final OAuthLogin instance = new OAuthLogin();
    private static String[] testAccount; // id, email, name
    private String[] account;
    private long expiresAt;
    private OAuthErrorCode lastError = OAuthErrorCode.NONE;

    /** Gives the login screen an account (null id: the user cancels). */
    public static void setTestAccount(String id, String email, String name) {
        testAccount = id == null ? null : new String[]{id, email, name};
    }

    public static OAuthLogin getInstance() {
        return instance;
    }

    /**
     * The arguments are ignored, whereas the SDK keeps them for its login and token requests.
     */
    public void init(Context context, String clientId, String clientSecret, String clientName) {
    }

    public void startOauthLoginActivity(Activity activity, final OAuthLoginHandler handler) {
        final String[] a = testAccount;
        // No screen opens; the handler runs on a later main-loop turn with the account read at
        // call time, whereas the SDK starts its login activity.
        new Handler(Looper.getMainLooper()).post(() -> {
            account = a;
            expiresAt = System.currentTimeMillis() / 1000 + 3600;
            lastError = a != null ? OAuthErrorCode.NONE : OAuthErrorCode.USER_CANCEL;
            handler.run(a != null);
        });
    }

    public String getAccessToken(Context context) {
        return account == null ? null : "naver-token-" + account[0];
    }

    public String getRefreshToken(Context context) {
        return account == null ? null : "naver-refresh-" + account[0];
    }

    public long getExpiresAt(Context context) {
        return account == null ? 0 : expiresAt;
    }

    public String getTokenType(Context context) {
        return account == null ? null : "bearer";
    }

    public OAuthLoginState getState(Context context) {
        return account == null ? OAuthLoginState.NEED_LOGIN : OAuthLoginState.OK;
    }

    /** Answers any call made with the current token by the account's profile, as /v1/nid/me does. */
    public String requestApi(Context context, String accessToken, String url) {
        String[] a = account;
        if (a == null || !("naver-token-" + a[0]).equals(accessToken)) {
            return "{\"resultcode\":\"024\",\"message\":\"Authentication failed\"}";
        }
        return "{\"resultcode\":\"00\",\"message\":\"success\",\"response\":{\"id\":" + JSONObject.quote(a[0])
                + ",\"email\":" + JSONObject.quote(a[1]) + ",\"name\":" + JSONObject.quote(a[2]) + "}}";
    }

    public OAuthErrorCode getLastErrorCode(Context context) {
        return lastError;
    }

    public String getLastErrorDesc(Context context) {
        return lastError == OAuthErrorCode.NONE ? "" : "the user cancelled the login";
    }
}
