/*
 * Holds preference key names for stored ad data, including a per-ad-type key builder.
 */
package com.ralraria.ad;

public final class HSAdDefaultsKey {
    public static final String RootName = "HSAd";

    private static final String LastImpressionTimeDictKey = "LastImpressionTime";

    /**
     * Appends the type number to the base name, so 3 gives "LastImpressionTime_AdType_3".
     */
    public static final String lastImpressionTimeDictKey(int adType) {
        return LastImpressionTimeDictKey + "_AdType_" + adType;
    }

    public static final String LocationLatitudeKey = "AdUserDefaultsLocationLatitudeKey";
    public static final String LocationLongitudeKey = "AdUserDefaultsLocationLongitudeKey";
}
