/*
 * Shows a smart-size banner from Google's mobile ads SDK. The constructor initializes the SDK, and
 * loadAd builds the AdView with the "id1" ad unit. Its listener maps load, failure, open, close
 * and leave-app events to base-class notifications. The request carries MoPub extras,
 * de-duplicated keywords and the optional location. unloadAd detaches and destroys the view before
 * the base cleanup runs.
 */
package com.ralraria.ad.adapter;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.mopub.mobileads.dfp.adapters.MoPubExtras;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class HSAdMobAdapter extends HSAdAdapter {

    private static final String[] SdkClassNames = {
        "com.google.android.gms.ads.AdView",
        "com.mopub.mobileads.dfp.adapters.MoPubExtras",
    };

    @Override
    protected String[] getSdkClassNames() {
        return SdkClassNames;
    }

    protected HSAdMobAdapter(Map<String, Object> params, Context context) {
        super(params, context);
        // Runs on every construction, with the app's package name passed as the second argument.
        MobileAds.initialize(context, context.getPackageName());
    }

    @Override
    public void loadAd() {
        String adUnitId = (String) adItem.get("id1");

        AdView adView = new AdView(getContext());
        adView.setAdUnitId(adUnitId);
        // SMART_BANNER lets the SDK choose the size from the screen width.
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adapterDidFinishLoading();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                adapterDidFail(new Exception("ErrorCode:" + errorCode));
            }

            @Override
            public void onAdOpened() {
                // Opening the ad is reported both as a click and as the start of a fullscreen ad,
                // in that order.
                adapterDidClickBannerAd();
                adapterWillPresentFullscreenAd();
            }

            @Override
            public void onAdClosed() {
                adapterDidDismissFullscreenAd();
            }

            @Override
            public void onAdLeftApplication() {
                // Leaving the app also counts as a click, so an ad that is opened and then leaves
                // the app reports two clicks.
                adapterDidClickBannerAd();
                adapterWillLeaveApplication();
            }
        });
        // Stored before the request is built, so unloadAd can reach the view even if loading never
        // finishes.
        bannerView = adView;

        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addNetworkExtras(new MoPubExtras());
        if (keywords != null) {
            // Keywords are split on commas and passed through a set, so "a,b,a" adds "a" and "b"
            // once each. Spaces are not trimmed and order is not kept.
            Set<String> keywordSet = new HashSet<String>(Arrays.asList(keywords.split(",")));
            for (String keyword : keywordSet) {
                builder.addKeyword(keyword);
            }
        }
        if (location != null) {
            builder.setLocation(getLocation());
        }
        adView.loadAd(builder.build());
    }

    @Override
    public void unloadAd() {
        if (bannerView != null) {
            ((AdView) bannerView).setAdListener(null);
            ((AdView) bannerView).destroy();
        }
        // Called after the SDK view is released.
        super.unloadAd();
    }
}
