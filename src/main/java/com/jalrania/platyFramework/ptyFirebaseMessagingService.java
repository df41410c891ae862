/*
 * Receives push messages, logs the sender and every data entry, and hands the message to the
 * application. The "data" entry is parsed as JSON for its type and imageUrl. These two values, the
 * title and content entries and the raw data string go to ptyApplication.onReceivePushMessage. A
 * message whose data entry is missing or is not valid JSON is only logged and goes no further.
 */
package com.jalrania.platyFramework;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ptyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "FirebaseMsgService";
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        ptyLog.ptyDebug("--------------- begins");
        ptyLog.ptyDebug("remoteMessage = " + remoteMessage.toString());

        String from = remoteMessage.getFrom();
        Map data = remoteMessage.getData();

        ptyLog.ptyDebug("from = " + from);
        ptyLog.ptyDebug("data = " + data.toString());

        ptyLog.ptyDebug("data[message] = " + remoteMessage.getData().get("message"));

        Iterator keys = data.keySet().iterator();

        // Logs each key and value of the data map.
        while (keys.hasNext()) {
            String key = (String) keys.next();
            String value = data.get(key).toString();

            ptyLog.ptyDebug("key = " + key + ", value = " + value);
        }

        try {
            // The "data" entry carries a JSON object with the push type and image URL. A message
            // without it is dropped like one with malformed JSON.
            if (remoteMessage.getData().get("data") == null) throw new JSONException("no data entry");
            JSONObject obj = new JSONObject(remoteMessage.getData().get("data"));
            // optString returns an empty string for a missing key, so a JSON object without type
            // or imageUrl is still delivered, with "" in those places.
            String type = obj.optString("type");
            String imageUrl = obj.optString("imageUrl");

            // Title and content come straight from the message's data map, so they are null if
            // those entries are absent.
            ptyApplication.get().onReceivePushMessage(type, remoteMessage.getData().get("title"), remoteMessage.getData().get("content"), imageUrl, remoteMessage.getData().get("data"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ptyLog.ptyDebug("--------------- finished");
    }
}
