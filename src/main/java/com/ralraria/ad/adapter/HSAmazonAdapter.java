/*
 * Shows a banner from Amazon's ad SDK. The first loadAd in the process registers the "id1" app
 * key. If that fails, the error is reported asynchronously and registration is retried on the next
 * call. After registration, loadAd builds an AdLayout, maps its listener events to the base
 * notifications and loads with default targeting. unloadAd detaches and destroys the layout, then
 * calls the base cleanup.
 */
package com.ralraria.ad.adapter;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class HSAmazonAdapter extends HSAdAdapter {

    private static final String[] SdkClassNames = {
        "com.amazon.device.ads.Ad",
    };

    @Override
    protected String[] getSdkClassNames() {
        return SdkClassNames;
    }

    protected HSAmazonAdapter(Map<String, Object> params, Context context) {
        super(params, context);
    }

    @Override
    public void loadAd() {
        // firstTime is static, so the key is registered once for all instances.
        if (firstTime) {
            firstTime = false;
            try {
                AdRegistration.setAppKey((String) adItem.get("id1"));
            } catch (final Exception e) {
                // The flag is reset so a later loadAd tries to register again.
                firstTime = true;
                // The failure is delivered after 100 ms on the Timer's own thread, not from inside
                // loadAd.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        adapterDidFail(e);
                    }
                }, 100);
                return;
            }
        }
        // The context must be an Activity, otherwise the cast throws ClassCastException.
        AdLayout adView = new AdLayout((Activity) getContext());
        bannerView = adView;
        adView.setListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad, AdProperties adProperties) {
                adapterDidFinishLoading();
            }

            @Override
            public void onAdFailedToLoad(Ad ad, AdError adError) {
                adapterDidFail(new Exception(adError.getMessage()));
            }

            @Override
            public void onAdExpanded(Ad ad) {
                adapterDidClickBannerAd();
                adapterWillPresentFullscreenAd();
            }

            @Override
            public void onAdCollapsed(Ad ad) {
                adapterDidDismissFullscreenAd();
            }

            // Dismissal is reported exactly like collapse.
            @Override
            public void onAdDismissed(Ad ad) {
                adapterDidDismissFullscreenAd();
            }
        });
        adView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT));
        // Keywords and location are not applied to this request.
        adView.loadAd(new AdTargetingOptions());
    }

    @Override
    public void unloadAd() {
        if (bannerView != null) {
            ((AdLayout) bannerView).setListener(null);
            ((AdLayout) bannerView).destroy();
        }
        super.unloadAd();
    }

    /**
     * Shared by every instance in the process. It is set back to true only when setting the app
     * key throws.
     */
    private static boolean firstTime = true;
}
