// Stand-in for the AdCaffe banner SDK (com.tormerio.adcaffe), an ad service that is not in the
// tree and no registry serves. It serves no ads: every request ends in onBannerFailed.
package com.tormerio.adcaffe.api;

import android.content.Context;
import android.location.Location;
import android.widget.FrameLayout;

import com.tormerio.commons.utils.HSError;

import java.util.List;

public class HSAdCaffeBannerView extends FrameLayout {
    public interface BannerListener {
        void onBannerLoaded(HSAdCaffeBannerView banner);

        void onBannerFailed(HSAdCaffeBannerView banner, HSError status);

        void onBannerClicked(HSAdCaffeBannerView banner);
    }

    private BannerListener bannerListener;
    private String placementID;
    private Location location;
    private List<Double> bidFloors;

    public HSAdCaffeBannerView(Context context) {
        super(context);
    }

    public void setBannerListener(BannerListener listener) {
        bannerListener = listener;
    }

    public void setPlacementID(String placementID) {
        this.placementID = placementID;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setBidFloors(List<Double> bidFloors) {
        this.bidFloors = bidFloors;
    }

    /** No ad is served: the listener hears a no-fill failure. */
    public void loadAd() {
        if (bannerListener != null) {
            bannerListener.onBannerFailed(this, new HSError(3, "No fill"));
        }
    }

    /** -1 while no ad is loaded, which is always. */
    public double getCPM() {
        return -1;
    }

    public void destroy() {
        bannerListener = null;
        removeAllViews();
    }
}
