// Stand-in for the Amazon Mobile Ads / DTB SDK (com.amazon.device.ads), an ad service that no
// reachable registry serves. It serves no ads: every request fails.
package com.amazon.device.ads;

public final class AdRegistration {
    private static String appKey;
    private static boolean testing;

    /** Throws IllegalArgumentException for a missing key, as registering without one fails. */
    public static void setAppKey(String appKey) {
        if (appKey == null || appKey.length() == 0) {
            throw new IllegalArgumentException("No app key");
        }
        AdRegistration.appKey = appKey;
    }

    public static void enableTesting(boolean enable) {
        testing = enable;
    }
}
