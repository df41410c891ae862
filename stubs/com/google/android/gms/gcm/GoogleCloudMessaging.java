// Stand-in for GCM's GoogleCloudMessaging: register answers with an id made once per install.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /**
     * The sender ids are ignored and no IOException is thrown, unlike the SDK, which asks the GCM
     * servers.
     */
    public synchronized String register(String... senderIds) throws IOException {
        SharedPreferences p = context.getSharedPreferences("gcm_stand_in", Context.MODE_PRIVATE);
        String id = p.getString("registration_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            p.edit().putString("registration_id", id).commit();
        }
        return id;
    }
}
