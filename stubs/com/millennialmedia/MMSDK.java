// Stand-in for the Millennial Media SDK (com.millennialmedia), an ad service that no reachable
// registry serves. It serves no ads: every request ends in onRequestFailed.
package com.millennialmedia;

import android.app.Activity;

public final class MMSDK {
    private static boolean initialized;
    private static AppInfo appInfo;

    public static void initialize(Activity activity) {
        // The activity is ignored; the real SDK initializes from it.
        initialized = true;
    }

    /** Throws IllegalStateException before initialize, as the SDK refuses settings then. */
    public static void setAppInfo(AppInfo appInfo) {
        if (!initialized) {
            throw new IllegalStateException("MMSDK is not initialized");
        }
        MMSDK.appInfo = appInfo;
    }
}
