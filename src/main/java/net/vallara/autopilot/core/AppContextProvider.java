/*
 * Stores the application context of whatever context init receives, so the static field does not
 * hold an activity; get returns null before init.
 */
package net.vallara.autopilot.core;

import android.annotation.SuppressLint;
import android.content.Context;

/**
 * Holds the application context that AutopilotSdk hands over when it starts.
 */
public final class AppContextProvider {
    @SuppressLint("StaticFieldLeak")
    private static volatile Context context;

    private AppContextProvider() {
    }

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static Context get() {
        return context;
    }
}
