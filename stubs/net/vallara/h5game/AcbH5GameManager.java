// Stand-in for the H5 game SDK net.vallara.h5game.AcbH5GameManager (outside code, not in the
// tree). It only keeps what the app hands it.
package net.vallara.h5game;

import android.app.Application;

public class AcbH5GameManager {
    private static Application application;
    private static Boolean gdprConsentGranted;
    private static String customerUserId;

    public static synchronized void initialize(Application app) {
        application = app;
    }

    public static synchronized void setGDPRConsentGranted(boolean granted) {
        gdprConsentGranted = granted;
    }

    public static synchronized void setCustomerUserID(String id) {
        customerUserId = id;
    }

    public static synchronized boolean isInitialized() {
        return application != null;
    }

    /** Null until the app has set it. */
    public static synchronized Boolean getGdprConsentGranted() {
        return gdprConsentGranted;
    }

    public static synchronized String getCustomerUserId() {
        return customerUserId;
    }
}
