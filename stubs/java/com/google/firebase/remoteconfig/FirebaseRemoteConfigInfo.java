package com.google.firebase.remoteconfig;

/**
 * Stand-in for Firebase Remote Config's info (stubs/, see README): the settings in force.
 */
public class FirebaseRemoteConfigInfo {

    private final FirebaseRemoteConfigSettings settings;

    FirebaseRemoteConfigInfo(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    public FirebaseRemoteConfigSettings getConfigSettings() {
        return settings;
    }
}
