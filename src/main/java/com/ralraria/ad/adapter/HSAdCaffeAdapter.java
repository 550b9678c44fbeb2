/*
 * Wraps one banner from an ad SDK as an adapter. loadAd creates the banner and routes its load,
 * failure and click callbacks to the base class's adapterDid notifications. It then applies the
 * "id1" placement ID, plus location and bid floors when they are set, starts the load and stores
 * the view in bannerView, where unloadAd and getCPM find it later. setBidFloors only affects
 * requests made by later loadAd calls.
 */
package com.ralraria.ad.adapter;

import android.content.Context;

import com.tormerio.adcaffe.api.HSAdCaffeBannerView;
import com.tormerio.commons.utils.HSError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HSAdCaffeAdapter extends HSAdAdapter {

    /**
     * Returned to the base class through getSdkClassNames.
     */
    private static final String[] SdkClassNames = {
        "com.tormerio.adcaffe.api.HSAdCaffeBannerView",
    };

    /**
     * Null means no floors are sent. Once set, the list is a private copy.
     */
    private List<Double> bidFloors;

    @Override
    protected String[] getSdkClassNames() {
        return SdkClassNames;
    }

    protected HSAdCaffeAdapter(Map<String, Object> params, Context context) {
        super(params, context);
    }

    @Override
    public void loadAd() {
        HSAdCaffeBannerView banner = new HSAdCaffeBannerView(context);
        banner.setBannerListener(new HSAdCaffeBannerView.BannerListener() {
            @Override
            public void onBannerLoaded(HSAdCaffeBannerView banner) {
                adapterDidFinishLoading();
            }

            @Override
            public void onBannerFailed(HSAdCaffeBannerView banner, HSError status) {
                adapterDidFail(new Exception(status.toString()));
            }

            @Override
            public void onBannerClicked(HSAdCaffeBannerView banner) {
                adapterDidClickBannerAd();
            }
        });
        // The "id1" entry of adItem is cast straight to String and used as the placement ID.
        banner.setPlacementID((String) adItem.get("id1"));
        if (location != null) {
            banner.setLocation(location);
        }
        //if bid floors were set, pass them to the sdk.
        if (bidFloors != null) {
            banner.setBidFloors(bidFloors);
        }
        banner.loadAd();
        // Kept so that unloadAd and getCPM act on this banner.
        bannerView = banner;
    }

    @Override
    public void unloadAd() {
        // The listener is detached before destroy. Unlike the other adapters, super.unloadAd is
        // not called here.
        if(bannerView != null) {
            ((HSAdCaffeBannerView)bannerView).setBannerListener(null);
            ((HSAdCaffeBannerView)bannerView).destroy();
        }
    }

    @Override
    public float getCPM() {
        float cpm;
        if(null != bannerView){
            cpm = (float) ((HSAdCaffeBannerView)bannerView).getCPM();
            // A negative SDK value falls back to the base CPM. For example, -1.0 from the banner
            // returns super.getCPM(), while 0.5 is returned as is.
            if(cpm < 0.0f){
                cpm = super.getCPM();
            }
        }else{
            cpm = super.getCPM();
        }
        return cpm;
    }

    /**
     * @param bidFloors price floors of different platforms, copied before use
     */
    public void setBidFloors(List<Double> bidFloors) {
        // Copying means later edits to the caller's list don't change what loadAd sends. Passing
        // null clears the floors.
        this.bidFloors = null == bidFloors ? null : new ArrayList<Double>(bidFloors);
    }
}
