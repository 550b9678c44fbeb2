/*
 * Passes the given context straight to AttributionHelper.trackIfAccepted, which decides whether
 * tracking begins and what repeated calls do.
 */
package lib.core.commons.analytics.flyer;

import android.content.Context;

import net.vallara.common.analytics.attribution.AttributionHelper;

/**
 * Starts install-attribution tracking: HSApplication calls it once the flyer roll allows it, and
 * again when GDPR consent is accepted. It hands on to the attribution code, which starts only
 * with consent.
 */
public class FlyerTracker {

    public static void start(Context context) {
        AttributionHelper.trackIfAccepted(context);
    }
}
