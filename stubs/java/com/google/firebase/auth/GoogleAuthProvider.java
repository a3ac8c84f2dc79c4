package com.google.firebase.auth;

/** Stand-in for Firebase Auth's Google provider (stubs/, see README). */
public class GoogleAuthProvider {
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken);
    }
}
