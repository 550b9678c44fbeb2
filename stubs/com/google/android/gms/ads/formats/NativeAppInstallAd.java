// Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads, old API), which
// no reachable registry serves. It serves no ads: every request ends in ERROR_CODE_NO_FILL.
package com.google.android.gms.ads.formats;

/** A loaded native ad's text assets. The stand-in never loads one. */
public abstract class NativeAppInstallAd {
    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }

    public abstract CharSequence getHeadline();

    public abstract CharSequence getBody();

    public abstract CharSequence getCallToAction();

    public abstract CharSequence getStore();
}
