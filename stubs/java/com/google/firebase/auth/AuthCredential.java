package com.google.firebase.auth;

/** Stand-in for Firebase Auth's credential (stubs/, see README): the Google ID token it carries. */
public class AuthCredential {
    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
