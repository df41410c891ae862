/*
 * Application subclass that turns debug off and points the API at the app's own server.
 */
package com.dortator.exciting;

import com.jalrania.dortatorFramework.dortatorApplication;

public class MyApplication extends dortatorApplication {

    public MyApplication() {
        showDebug = false;
        setApiUrl("https://service.example");
        language = "korean";
    }
}
