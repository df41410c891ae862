package com.jalrania.platyFramework;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import org.json.JSONObject;

/**
 * Receives token refreshes and forwards the new token.
 */
public class ptyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    private static final String TAG = "MyFirebaseIIDService";

    /**
     * Called when the InstanceID token is generated or updated.
     */
    @Override
    public void onTokenRefresh() {
        String token = FirebaseInstanceId.getInstance().getToken();

        ptyLog.ptyDebug("token refreshed");

        sendRegistrationToServer(token);
    }

    /**
     * Stores the token in the app config and, if a user is logged in, sends it to the server.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        ptyLog.ptyDebug("token received");

        ptyApplication application = (ptyApplication) getApplication();

        // The token is saved locally whether or not a user is logged in.
        application.appConfig.set("pushToken", token);

        // The server copy is updated only for a logged-in user. Errors and failures are ignored,
        // with no retry here.
        if (application.api.user.isLoggin() == true) {
            application.api.user.userItem.updateAppConfig("androidPushToken", token, new ptyApi.OnResult() {
                @Override
                public void onError(JSONObject json) {

                }

                @Override
                public void onFail(JSONObject json) {

                }

                @Override
                public void onSuccess(JSONObject json) {
                    ptyLog.ptyDebug("pushToken update success = " + json.toString());
                }
            });
        }
    }
}
