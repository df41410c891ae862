/*
 * Logs in with Kakao in two steps through the app-wide current session: kakaoLogin adds a session
 * callback, then opens the session. When the session opens, the callback asks UserManagement for
 * the user's profile and hands the result to OnLogin.OnSuccess. An open failure, a closed session
 * or a failed profile request each go to OnCancel. The callback is added before open is called so
 * it is in place when the session reports, and it removes itself on either session outcome so a
 * later opening of the shared session does not reach this caller again.
 */
package com.jalrania.platyFramework;

import android.app.Activity;

import com.kakao.auth.AuthType;
import com.kakao.auth.ISessionCallback;
import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.MeV2ResponseCallback;
import com.kakao.usermgmt.response.MeV2Response;
import com.kakao.util.exception.KakaoException;

/**
 * Kakao login: opens a Kakao session, then asks for the user's profile. Any failure counts as a
 * cancel.
 */
public class ptyKakaoApi
{
    /**
     * Receives the outcome: the profile on success, or a call with no details on any failure.
     */
    public interface OnLogin
    {
        void OnSuccess(MeV2Response meV2Response);

        void OnCancel();
    }

    public void kakaoLogin(Activity activity, final OnLogin onLogin)
    {
        // The current session is shared across the app, which is why the callbacks below remove
        // themselves.
        final Session session = Session.getCurrentSession();
        session.addCallback(new ISessionCallback() {
            @Override
            public void onSessionOpened() {
                session.removeCallback(this);
                UserManagement.getInstance().me(new MeV2ResponseCallback() {
                    @Override
                    public void onSessionClosed(ErrorResult errorResult) {
                        onLogin.OnCancel();
                    }

                    @Override
                    public void onFailure(ErrorResult errorResult) {
                        onLogin.OnCancel();
                    }

                    @Override
                    public void onSuccess(MeV2Response result) {
                        onLogin.OnSuccess(result);
                    }
                });
            }

            @Override
            public void onSessionOpenFailed(KakaoException exception) {
                session.removeCallback(this);
                onLogin.OnCancel();
            }
        });
        session.open(AuthType.KAKAO_LOGIN_ALL, activity);
    }
}
