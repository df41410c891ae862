/*
 * Supplies the Kakao SDK configuration. The application context is the ptyApplication singleton,
 * and the session settings are fixed: every Kakao login type is allowed, approval is individual,
 * the webview timer and secure mode are off, and form data is saved.
 */
package com.jalrania.platyFramework;

import android.content.Context;

import com.kakao.auth.ApprovalType;
import com.kakao.auth.AuthType;
import com.kakao.auth.IApplicationConfig;
import com.kakao.auth.ISessionConfig;
import com.kakao.auth.KakaoAdapter;

public class ptyKakaoApiAdapter extends KakaoAdapter
{
    @Override
    public IApplicationConfig getApplicationConfig(){
        return new IApplicationConfig() {
            @Override
            public Context getApplicationContext() {
                return ptyApplication.get();
            }
        };
    }

    @Override
    public ISessionConfig getSessionConfig()
    {
        return new ISessionConfig() {
            @Override
            public AuthType[] getAuthTypes() {
                // A single entry, KAKAO_LOGIN_ALL, which allows every Kakao login route instead of
                // listing them one by one.
                AuthType[] ret = new AuthType[1];
                ret[0] = AuthType.KAKAO_LOGIN_ALL;
                return ret;
            }

            @Override
            public boolean isUsingWebviewTimer() {
                return false;
            }

            @Override
            public ApprovalType getApprovalType() {
                return ApprovalType.INDIVIDUAL;
            }

            @Override
            public boolean isSaveFormData() {
                return true;
            }

            @Override
            public boolean isSecureMode() {
                return false;
            }
        };
    }
}
