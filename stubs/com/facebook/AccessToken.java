// Stand-in for the Facebook SDK's AccessToken: the token, and the profile that the Graph API
// stand-in answers for it.
package com.facebook;

import org.json.JSONObject;

public class AccessToken {
    private final String token;
    final JSONObject me;

    public AccessToken(String token, JSONObject me) {
        this.token = token;
        this.me = me;
    }

    public String getToken() {
        return token;
    }
}
