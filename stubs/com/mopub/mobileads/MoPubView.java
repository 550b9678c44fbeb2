// Stand-in for the MoPub SDK (com.mopub), an ad service that no reachable registry serves. It
// serves no ads: every banner request fails with NO_FILL.
package com.mopub.mobileads;

import android.content.Context;
import android.location.Location;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {
    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }

    private String adUnitId;
    private String keywords;
    private Location location;
    private boolean autorefreshEnabled = true;
    private BannerAdListener bannerAdListener;

    public MoPubView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setAutorefreshEnabled(boolean enabled) {
        autorefreshEnabled = enabled;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        bannerAdListener = listener;
    }

    /** No ad is served: the listener hears NO_FILL. */
    public void loadAd() {
        if (bannerAdListener != null) {
            // Failure is reported synchronously inside loadAd, with no request made; the real view
            // loads over the network and reports later.
            bannerAdListener.onBannerFailed(this, MoPubErrorCode.NO_FILL);
        }
    }

    public void destroy() {
        bannerAdListener = null;
        removeAllViews();
    }
}
