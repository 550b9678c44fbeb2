/*
 * Logs each banner ad event twice through HSAnalytics: first under a name that embeds the event
 * and ad type, then under the plain event name with the ad identifiers and vendor details added.
 */
package com.ralraria.ad;

import com.tormerio.app.analytics.HSAnalytics;

import java.util.HashMap;
import java.util.Map;

public class HSBannerAnalytics {
    /**
     * With adType AdMob and eventName "Click", the first event id ends in "_Banner_Click_AdMob"; a
     * null adType logs under eventName alone.
     */
    public static void logAnalyticsEvent(String eventName, HSAdType adType, String[] ids, Map<String, String> values) {
        String typeOfAd = (adType != null) ? adType.name() : null;
        String id = (typeOfAd != null) ? ("iHandyAds_Banner_" + eventName + "_" + typeOfAd) : eventName;
        HSAnalytics.logEvent(id, values);

        logAppFlyerEvent(eventName, adType, ids, values);
    }

    /**
     * ids must be non-null; they are joined with underscores, so ["a", "b"] gives "a_b" and an
     * empty array gives an empty vendorID. The fixed keys are put after the caller's values, so
     * they replace any entries with the same names.
     */
    private static void logAppFlyerEvent(String eventName, HSAdType adType, String[] ids, Map<String, String> values) {
        Map<String, Object> eventValues = new HashMap<String, Object>();
        if (values != null) {
            for (String key : values.keySet()) {
                eventValues.put(key, values.get(key));
            }
        }

        String identifier = "";
        if (ids.length > 0) {
            for (String id : ids) {
                if (identifier.length() > 0) {
                    identifier = identifier + "_" + id;
                } else {
                    identifier = "" + id;
                }
            }
        }
        eventValues.put("libName", "libAds");
        eventValues.put("vendorName", adType != null ? adType.name() : null);
        eventValues.put("vendorID", identifier);

        HSAnalytics.logEvent(eventName, eventValues);
    }

}
