/*
 * Chooses a banner size from the device's screen-size class and orientation, both read from the
 * context's current resource configuration; a null context yields PhoneBanner.
 */
package com.ralraria.ad;

import android.content.Context;
import android.content.res.Configuration;

public enum HSAdBannerSize {
    PhoneBanner,
    PadBannerPortrait,
    PadBannerLandscape;

    /**
     * The screen-size class is the masked screenLayout bits: extra-large or larger screens get
     * PadBannerLandscape whatever the orientation, large screens follow the orientation, and every
     * smaller or undefined class falls to PhoneBanner.
     */
    public static HSAdBannerSize getFromContext(Context context) {
        HSAdBannerSize size = HSAdBannerSize.PhoneBanner;
        if (context == null) {
            size = HSAdBannerSize.PhoneBanner;
        } else {
            int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            final int orientation = context.getResources().getConfiguration().orientation;
            if (screenSize >= Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                size = PadBannerLandscape;
            } else if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                boolean isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
                size = isLandscape ? PadBannerLandscape : PadBannerPortrait;
            } else {
                size = PhoneBanner;
            }
        }
        return size;
    }
}
