package lib.core.commons.analytics.flyer;

import android.content.Context;

/**
 * Starts install-attribution tracking: HSApplication calls it once the flyer roll allows it, and
 * again when GDPR consent is accepted. It is the one place where the attribution code
 * (net.vallara.common.analytics.attribution.AttributionHelper.trackIfAccepted) is to be joined.
 */
public class FlyerTracker {

    public static void start(Context context) {
    }
}
