// Stand-in for the Facebook SDK's LoginManager: the login screen answers through the activity's
// onActivityResult (as the real one does) into the CallbackManager; the user cancels until
// setTestAccount gives an account.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class LoginManager {
    private static final int REQUEST_CODE = 0xface;
    private static final LoginManager instance = new LoginManager();
    private static Map<String, String> testAccount;

    /** Gives the login screen an account (null id: the user cancels). */
    public static void setTestAccount(String id, String name, String email) {
        testAccount = null;
        if (id != null) {
            testAccount = new HashMap<>();
            testAccount.put("id", id);
            testAccount.put("name", name);
            testAccount.put("email", email);
        }
    }

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * No login screen opens and the permissions are ignored: the activity's onActivityResult is
     * called directly, OK with a token made from the test id, or cancelled.
     */
    public void logInWithReadPermissions(final Activity activity, Collection<String> permissions) {
        final Intent data = new Intent();
        if (testAccount != null) data.putExtra("access_token", "fb-token-" + testAccount.get("id"));
        final int resultCode = testAccount != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                m.setAccessible(true);
                m.invoke(activity, REQUEST_CODE, resultCode, data);
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            String token = data == null ? null : data.getStringExtra("access_token");
            Map<String, String> account = testAccount;
            // The test account is read again here, so clearing it before the result arrives turns
            // a success into a cancel.
            if (resultCode == Activity.RESULT_OK && token != null && account != null) {
                callback.onSuccess(new LoginResult(new AccessToken(token, new JSONObject(account))));
            } else {
                callback.onCancel();
            }
            return true;
        });
    }
}
