/*
 * Loads a single MoPub banner whose ad unit comes from "id1". It also supplies the listener that
 * turns MoPubView events into the base adapter's reporting calls. The Amazon and AppNexus
 * subclasses build their own MoPubView but reuse this listener through getBannerAdListener.
 * unloadAd detaches the listener and destroys the view before the base cleanup runs.
 */
package com.ralraria.ad.adapter;

import android.content.Context;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import java.util.Map;

public class HSMopubAdapter extends HSAdAdapter {

    private static final String[] SdkClassNames = new String[]{"com.mopub.mobileads.MoPubView"};

    protected HSMopubAdapter(Map<String, Object> adItem, Context context) {
        super(adItem, context);
    }

    /**
     * Each call returns a new listener bound to this adapter. Click, collapse, expand, failure and
     * load each map to one base method.
     */
    protected MoPubView.BannerAdListener getBannerAdListener() {
        return new MoPubView.BannerAdListener() {
            @Override
            public void onBannerClicked(MoPubView moPubView) {
                adapterDidClickBannerAd();
            }

            @Override
            public void onBannerCollapsed(MoPubView moPubView) {
                adapterDidDismissFullscreenAd();
            }

            @Override
            public void onBannerExpanded(MoPubView moPubView) {
                adapterWillPresentFullscreenAd();
            }

            @Override
            public void onBannerFailed(MoPubView moPubView, MoPubErrorCode errorCode) {
                // The failure message is "Error Code:" followed by the error code's string form.
                adapterDidFail(new Exception("Error Code:" + errorCode));
            }

            @Override
            public void onBannerLoaded(MoPubView moPubView) {
                adapterDidFinishLoading();
            }
        };
    }

    @Override
    protected String[] getSdkClassNames() {
        return SdkClassNames;
    }

    @Override
    public void loadAd() {
        MoPubView moPubView = new MoPubView(getContext());
        this.bannerView = moPubView;
        moPubView.setAdUnitId((String) adItem.get("id1"));
        if (keywords != null) {
            moPubView.setKeywords(this.keywords);
        }
        if (location != null) {
            moPubView.setLocation(this.location);
        }
        // Autorefresh is off, so the view makes only the request started below.
        moPubView.setAutorefreshEnabled(false);
        moPubView.setBannerAdListener(this.getBannerAdListener());
        moPubView.loadAd();
    }

    @Override
    public void unloadAd() {
        // The cast expects bannerView to hold the MoPubView set by loadAd. The Amazon subclass,
        // which stores a FrameLayout there, overrides this method.
        MoPubView moPubView = (MoPubView) this.bannerView;
        if (moPubView != null) {
            moPubView.setBannerAdListener(null);
            moPubView.destroy();
        }
        super.unloadAd();
    }
}
