/*
 * Copies the text parts of an AdMob native ad into the shared NativeAd fields during construction.
 * A content ad wins when both ads are passed; when neither is passed, no field is set here.
 */
package com.bravoria.adadapter.AdmobNativeAdapter;

import com.bravoria.adadapter.AdapterConfig;
import com.bravoria.adadapter.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

/**
 * An AdMob native ad, either a content ad or an app-install ad (the other is null). The subtitle
 * is the advertiser of a content ad and the store of an app-install ad.
 */
public class AdmobNativeAd extends NativeAd {

    public AdmobNativeAd(AdapterConfig config, NativeContentAd contentAd, NativeAppInstallAd appInstallAd) {
        super(config);
        if (contentAd != null) {
            // Each getter's CharSequence becomes a String and null stays null, so a missing part
            // remains null rather than becoming the text "null".
            title = text(contentAd.getHeadline());
            subtitle = text(contentAd.getAdvertiser());
            body = text(contentAd.getBody());
            callToAction = text(contentAd.getCallToAction());
        } else if (appInstallAd != null) {
            title = text(appInstallAd.getHeadline());
            subtitle = text(appInstallAd.getStore());
            body = text(appInstallAd.getBody());
            callToAction = text(appInstallAd.getCallToAction());
        }
    }

    private static String text(CharSequence value) {
        return value != null ? value.toString() : null;
    }
}
