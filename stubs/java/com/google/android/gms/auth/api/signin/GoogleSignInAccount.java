package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for a signed-in Google account (stubs/, see README). Its ID token names the account's
 * email, which the Firebase Auth stand-in reads back when it signs in with it.
 */
public class GoogleSignInAccount {
    public static final String TOKEN_PREFIX = "stand-in-id-token:";

    private final String email;
    private final String displayName;

    GoogleSignInAccount(String email, String displayName) {
        this.email = email;
        this.displayName = displayName;
    }

    public String getIdToken() {
        return TOKEN_PREFIX + email;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }
}
