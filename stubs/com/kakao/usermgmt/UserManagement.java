// Stand-in for the Kakao SDK's UserManagement: me() answers with the open Session's account.
package com.kakao.usermgmt;

import android.os.Handler;
import android.os.Looper;

import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.callback.MeV2ResponseCallback;
import com.kakao.usermgmt.response.MeV2Response;

public class UserManagement {
    private static final UserManagement instance = new UserManagement();

    public static UserManagement getInstance() {
        return instance;
    }

    public void me(final MeV2ResponseCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // No network call is made, whereas the SDK fetches the profile from Kakao's server.
            MeV2Response user = Session.getCurrentSession().getUser();
            if (user == null) callback.onSessionClosed(new ErrorResult("session closed"));
            else callback.onSuccess(user);
        });
    }
}
