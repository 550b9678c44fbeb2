/*
 * Process-wide singleton SessionTracker, created lazily on the first getInstance call and kept in
 * a static field after that.
 */
package net.vallara.autopilot.session;

import android.app.Application;

import app.autopilot.SessionTracker;

/**
 * The tracker the SDK uses when the app brings none: activity starts and stops
 * (SessionActivityCallbacks) resume and pause it.
 */
public final class DefaultSessionTracker extends SessionTracker {
    private static DefaultSessionTracker instance;

    private DefaultSessionTracker() {
    }

    /**
     * Synchronized so first calls made at the same time still create only one instance; the
     * application argument is not used here.
     */
    public static synchronized SessionTracker getInstance(Application application) {
        if (instance == null) {
            instance = new DefaultSessionTracker();
        }
        return instance;
    }
}
