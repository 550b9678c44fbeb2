/*
 * Each call overwrites one timestamp key with the current wall-clock time, so only the latest
 * grant and the latest decline are kept, side by side.
 */
package lib.core.app.tracking;

import common.app.core.prefs.PreferenceStore;

/**
 * Records when the user last granted or declined GDPR consent (HSApplication calls it on each
 * change, in the main process), in the app's default preferences.
 */
public class ConsentTracker {
    /**
     * Package-private, so other classes in this package can read the stored times by key.
     */
    static final String GRANTED_TIME_KEY = "hs.app.gdpr.consent_granted_time";
    static final String DECLINED_TIME_KEY = "hs.app.gdpr.consent_declined_time";

    public static void onConsentGranted() {
        PreferenceStore.getDefault().putLong(GRANTED_TIME_KEY, System.currentTimeMillis());
    }

    public static void onConsentDeclined() {
        PreferenceStore.getDefault().putLong(DECLINED_TIME_KEY, System.currentTimeMillis());
    }
}
