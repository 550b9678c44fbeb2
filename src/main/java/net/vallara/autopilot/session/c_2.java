package net.vallara.autopilot.session;

import android.app.Application;

import app.autopilot.SessionTracker;

/**
 * The tracker the SDK uses when the app brings none: activity starts and stops (a_2) resume and
 * pause it.
 */
public final class c_2 extends SessionTracker {
    private static c_2 instance;

    private c_2() {
    }

    public static synchronized SessionTracker h(Application application) {
        if (instance == null) {
            instance = new c_2();
        }
        return instance;
    }
}
