// Stand-in for the analytics event SDK net.vallara.apevent.AcbAPEvent (outside code, not in the
// tree). It only keeps what the app hands it.
package net.vallara.apevent;

import android.app.Application;

public class AcbAPEvent {
    private static Application application;
    private static Boolean gdprConsentGranted;
    private static String customerUserId;

    public static synchronized void initialize(Application app) {
        application = app;
    }

    public static synchronized void setGdprConsentGranted(boolean granted) {
        gdprConsentGranted = granted;
    }

    public static synchronized void setCustomerUserId(String id) {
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
