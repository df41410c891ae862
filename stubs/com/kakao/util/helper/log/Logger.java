// Stand-in for the Kakao SDK's Logger: logs through android.util.Log.
package com.kakao.util.helper.log;

import android.util.Log;

public class Logger {
    public static void e(String msg) {
        Log.e("KakaoSDK", msg);
    }
}
