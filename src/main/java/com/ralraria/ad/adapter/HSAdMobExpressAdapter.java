/*
 * Shows a native express banner from Google's mobile ads SDK. The view is full width, with a
 * height taken from asset config. loadAd sets the "id1" ad unit and maps listener events to the
 * base notifications as the plain banner does. The request can add test devices while debugging,
 * plus split keywords and location. unloadAd releases the view, and getBannerViewHeight lets its
 * container wrap the view instead of using the base height.
 */
package com.ralraria.ad.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.ralraria.ad.HSAdType;
import com.tormerio.commons.utils.HSLog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class HSAdMobExpressAdapter extends HSAdAdapter {

    private static final String[] SdkClassNames = {
        "com.google.android.gms.ads.NativeExpressAdView",
    };

    @Override
    protected String[] getSdkClassNames() {
        return SdkClassNames;
    }

    protected HSAdMobExpressAdapter(Map<String, Object> params, Context context) {
        super(params, context);
    }

    @Override
    public void loadAd() {
        String adUnitId = (String) adItem.get("id1");

        NativeExpressAdView adView = new NativeExpressAdView(getContext());
        adView.setAdUnitId(adUnitId);
        // Reads the height from asset config under this ad type's name in the UI section,
        // defaulting to 0.
        int bannerHeight = net.vallara.common.config.AssetConfig.getInt(0, new String[]{"iHandyAds", "UI", HSAdType.AdMobExpress.name(), "height"});
        // Heights below 80 are raised to 80. A missing entry gives 0, which becomes 80, while 120
        // stays 120.
        if (bannerHeight < 80) {
            bannerHeight = 80;
        }
        // FULL_WIDTH makes the width follow the container, and only the height comes from config.
        adView.setAdSize(new AdSize(AdSize.FULL_WIDTH, bannerHeight));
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
                adapterDidClickBannerAd();
                adapterWillPresentFullscreenAd();
            }

            @Override
            public void onAdClosed() {
                adapterDidDismissFullscreenAd();
            }

            @Override
            public void onAdLeftApplication() {
                adapterDidClickBannerAd();
                adapterWillLeaveApplication();
            }
        });
        bannerView = adView;

        AdRequest.Builder builder = new AdRequest.Builder();
        // Test devices are added only when debugging and id2 is non-empty. The fixed ID is
        // always added together with id2.
        if (HSLog.isDebugging()) {
            // "id2" on adItem holds the debugging device ID. It is read only while HSLog reports
            // debugging.
            String adDeviceId = (String) adItem.get("id2");
            if (!TextUtils.isEmpty(adDeviceId)) {
                builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
                builder.addTestDevice(adDeviceId);
            }
        }
        if (keywords != null) {
            // Same comma split and de-duplication as the keywords elsewhere; spaces are not
            // trimmed.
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
            ((NativeExpressAdView) bannerView).setAdListener(null);
            ((NativeExpressAdView) bannerView).destroy();
        }
        super.unloadAd();
    }

    @Override
    protected int getBannerViewHeight() {
        // WRAP_CONTENT lets the container take the height set on the AdSize above.
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }
}
