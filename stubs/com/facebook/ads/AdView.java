// Stand-in for the Facebook Audience Network SDK (com.facebook.ads), an ad service that no
// reachable registry serves. It serves no ads: every request ends in onError.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {
    private final String placementId;
    private final AdSize adSize;
    private AdListener adListener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** No ad is served: the listener hears "No fill". */
    public void loadAd() {
        if (adListener != null) {
            // Called synchronously inside loadAd, whereas the real SDK calls back later, after a
            // network request.
            adListener.onError(this, new AdError("No fill"));
        }
    }

    public void destroy() {
        adListener = null;
        removeAllViews();
    }
}
