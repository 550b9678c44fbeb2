// Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads, old API), which
// no reachable registry serves. It serves no ads: every request ends in ERROR_CODE_NO_FILL.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends FrameLayout {
    private String adUnitId;
    private AdSize[] adSizes;
    private AdListener adListener;

    public PublisherAdView(Context context) {
        super(context);
    }

    public void setAdSizes(AdSize... adSizes) {
        this.adSizes = adSizes;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** No ad is served: the listener hears ERROR_CODE_NO_FILL. */
    public void loadAd(PublisherAdRequest request) {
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
