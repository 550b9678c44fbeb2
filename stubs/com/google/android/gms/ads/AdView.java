// Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads, old API), which
// no reachable registry serves. It serves no ads: every request ends in ERROR_CODE_NO_FILL.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** No ad is served: the listener hears ERROR_CODE_NO_FILL. */
    public void loadAd(AdRequest request) {
        if (adListener != null) {
            // Called at once inside loadAd, whereas the real view calls back later, after a
            // network request.
            adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }

    public void destroy() {
        adListener = null;
        removeAllViews();
    }
}
