// Stand-in for the analytics SDK net.vallara.trident.AcbAPTrident (outside code, not in the
// tree). It only keeps what the app hands it.
package net.vallara.trident;

import android.app.Application;
import android.content.Context;

public class AcbAPTrident {
    private static Application application;
    private static Boolean gdprConsentGranted;
    private static String customerUserId;

    private final Context context;

    public AcbAPTrident(Context context) {
        this.context = context;
    }

    public void initialize(Application app) {
        synchronized (AcbAPTrident.class) {
            application = app;
        }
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
