// Stand-in for Firebase Auth: sign-in succeeds with the test account, and fails (the user
// cancelled) until setTestAccount gives one.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private static FirebaseUser testAccount;
    private FirebaseUser currentUser;

    /** Gives sign-in an account (null: sign-in fails). */
    public static void setTestAccount(FirebaseUser user) {
        testAccount = user;
    }

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        currentUser = testAccount;
        return new Task<>(currentUser != null ? null : new Exception("sign-in cancelled"));
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }
}
