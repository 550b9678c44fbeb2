// Stand-in for Firebase Remote Config's settings (com.google.firebase:firebase-config), which no
// reachable registry serves. The app builds it with no options set.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {

    private FirebaseRemoteConfigSettings() {
    }

    public static class Builder {
        public FirebaseRemoteConfigSettings build() {
            // Carries no settings; the real one holds the fetch timeout and interval.
            return new FirebaseRemoteConfigSettings();
        }
    }
}
