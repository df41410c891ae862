// Stand-in for Google Sign-In's GoogleSignInAccount: id, e-mail and name (no photo).
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {
    private final String id;
    private final String email;
    private final String displayName;

    public GoogleSignInAccount(String id, String email, String displayName) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
    }

    public Uri getPhotoUrl() {
        return null;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Gives the whole display name, not only the given name.
     */
    public String getGivenName() {
        return displayName;
    }

    public String getFamilyName() {
        return null;
    }

    public String getEmail() {
        return email;
    }

    public String getServerAuthCode() {
        return null;
    }

    /**
     * A made-up token built from the id, given even when no ID token was requested.
     */
    public String getIdToken() {
        return "google-id-token-" + id;
    }
}
