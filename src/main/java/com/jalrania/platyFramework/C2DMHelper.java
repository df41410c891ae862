/*
 * Registers the device with Google Cloud Messaging and keeps the returned registration id in two
 * places: the static registration_id field and the default shared preferences under
 * REGISTRATION_ID. The static string and flag fields hold push state shared across the app, and
 * the gcm client is created lazily on the first registration call.
 */
package com.jalrania.platyFramework;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public class C2DMHelper {
    public static String receivedTitle="";
    public static String receivedJson="";
	private Context context = null;

	public static final String REGISTRATION_ID = "registration_id_gcm";

	private GoogleCloudMessaging gcm;

	public static String c2dm_boardname="";
	public static String c2dm_boardnum="";
	public static String c2dm_msg="";
	public static String registration_id=null;
	public static boolean c2dm_pushreceive_while_mainactivity_running = false;

	public C2DMHelper(Context context) {
        this.context = context;
    }

	public void getRegistrationId() throws Exception {

		if(gcm == null) {
			gcm = GoogleCloudMessaging.getInstance(context);
		}

		// register makes a blocking network call, so this method belongs off the main thread; if
		// it throws, nothing below runs and nothing is saved.
		registration_id = gcm.register("YOUR_GCM_SENDER_ID");


		Log.v("GCM", "Registration ID : "+registration_id);


		SharedPreferences shrdPref = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = shrdPref.edit();
		editor.putString(REGISTRATION_ID, registration_id);
		// commit writes synchronously, so the id is stored by the time the method returns.
		editor.commit();

	}


}
