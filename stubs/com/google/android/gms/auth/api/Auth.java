// Stand-in for Google Sign-In's Auth: the sign-in intent carries the test account (none: the user
// cancels); the app starts it for a result, and whoever answers returns that intent as the result
// data to onActivityResult, where getSignInResultFromIntent reads it.
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;

public final class Auth {
    public static final GoogleApiClient.Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new GoogleApiClient.Api<>();
    public static final SignInApi GoogleSignInApi = new SignInApi();
    private static String[] testAccount; // id, email, display name

    /** Gives the sign-in screen an account (null id: the user cancels). */
    public static void setTestAccount(String id, String email, String displayName) {
        testAccount = id == null ? null : new String[]{id, email, displayName};
    }

    public static final class SignInApi {
        public Intent getSignInIntent(GoogleApiClient client) {
            Intent i = new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").setPackage("com.google.android.gms");
            if (testAccount != null) {
                i.putExtra("id", testAccount[0]).putExtra("email", testAccount[1]).putExtra("displayName", testAccount[2]);
            }
            return i;
        }

        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            String id = data == null ? null : data.getStringExtra("id");
            return new GoogleSignInResult(id == null ? null
                    : new GoogleSignInAccount(id, data.getStringExtra("email"), data.getStringExtra("displayName")));
        }
    }
}
