// Stand-in for the Kakao SDK's Session: open() plays the Kakao login screen, which answers through the
// activity's onActivityResult (as the real one does) and handleActivityResult; the user cancels
// until setTestAccount gives an account.
package com.kakao.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.kakao.usermgmt.response.MeV2Response;
import com.kakao.util.exception.KakaoException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class Session {
    private static final int REQUEST_CODE = 0x4b41; // the stand-in's own request code
    private static final Session current = new Session();
    private static MeV2Response testAccount;
    private final List<ISessionCallback> callbacks = new ArrayList<>();
    private MeV2Response user;

    /** Gives the login screen an account (null id: the user cancels). */
    public static void setTestAccount(Long id, String nickname, String email) {
        testAccount = id == null ? null : new MeV2Response(id, nickname, email);
    }

    public static Session getCurrentSession() {
        return current;
    }

    public void addCallback(ISessionCallback callback) {
        if (!callbacks.contains(callback)) callbacks.add(callback);
    }

    public void removeCallback(ISessionCallback callback) {
        callbacks.remove(callback);
    }

    public void open(AuthType authType, final Activity activity) {
        final int resultCode = testAccount != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                m.setAccessible(true);
                m.invoke(activity, REQUEST_CODE, resultCode, new Intent());
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) return false;
        user = resultCode == Activity.RESULT_OK ? testAccount : null;
        for (ISessionCallback c : new ArrayList<>(callbacks)) {
            if (user != null) c.onSessionOpened();
            else c.onSessionOpenFailed(new KakaoException("login cancelled"));
        }
        return true;
    }

    /** The account of the open session, or null; read by UserManagement. */
    public MeV2Response getUser() {
        return user;
    }
}
