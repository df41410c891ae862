// Stand-in for the Kakao SDK's KakaoSDK: init takes the app's adapter; the stand-in needs nothing from it.
package com.kakao.auth;

public final class KakaoSDK {
    public static void init(KakaoAdapter kakaoAdapter) {
    }
}
