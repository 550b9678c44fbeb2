// Stand-in for the Amazon Mobile Ads / DTB SDK (com.amazon.device.ads), an ad service that no
// reachable registry serves. It serves no ads: every request fails.
package com.amazon.device.ads;

import android.app.Activity;
import android.widget.FrameLayout;

public class AdLayout extends FrameLayout implements Ad {
    private AdListener listener;

    public AdLayout(Activity activity) {
        super(activity);
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    /** No ad is served: the listener hears a failure, and false says nothing was loaded. */
    public boolean loadAd(AdTargetingOptions options) {
        if (listener != null) {
            listener.onAdFailedToLoad(this, new AdError("No fill"));
        }
        return false;
    }

    public void destroy() {
        listener = null;
        removeAllViews();
    }
}
