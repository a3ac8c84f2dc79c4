package com.google.firebase.auth;

/** Stand-in for a Firebase user (stubs/, see README): the Google account it signed in with. */
public class FirebaseUser {
    private final String email;

    FirebaseUser(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    /** A stable id made from the account's email. */
    public String getUid() {
        return Integer.toHexString(email.hashCode());
    }

    /** Google accounts sign in without a phone number. */
    public String getPhoneNumber() {
        return null;
    }
}
