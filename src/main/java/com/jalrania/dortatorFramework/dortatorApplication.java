/*
 * Framework-level Application that by default turns debug on, sets a framework API URL and Korean,
 * and turns every incoming push message into a notification that opens IntroActivity.
 */
package com.jalrania.dortatorFramework;

import com.jalrania.platyFramework.ptyApplication;

public class dortatorApplication extends ptyApplication {

    public dortatorApplication() {
        showDebug = true;
        setApiUrl("https://framework.example");
        language = "korean";
    }

    @Override
    public void onReceivePushMessage(String type, String title, String content, String imageUrl, String data) {
        // The type argument is ignored, so every push gets the same icon and target screen.
        ptyShowNotification(IntroActivity.class, R.mipmap.ic_noti, title, content, imageUrl, data);
    }

}
