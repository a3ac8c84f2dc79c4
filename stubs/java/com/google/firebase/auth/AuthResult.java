package com.google.firebase.auth;

/** Stand-in for Firebase Auth's sign-in result (stubs/, see README). */
public interface AuthResult {
    FirebaseUser getUser();
}
