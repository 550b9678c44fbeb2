/*
 * Defines the shared state and lifecycle of a banner ad adapter. The constructor reads keywords
 * from the ad item map and the banner size from the device. Subclasses supply loadAd and their SDK
 * class names, and they call the protected adapterDid... hooks to report progress; here those
 * hooks only log the event tagged with the ad type. unloadAd detaches whatever view a subclass
 * placed in bannerView.
 */
package com.ralraria.ad.adapter;

import android.content.Context;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;

import com.ralraria.ad.HSAdBannerSize;
import com.ralraria.ad.HSAdDictKey;
import com.ralraria.ad.HSAdType;
import com.tormerio.commons.utils.HSLog;

import java.util.Map;

/**
 * Base of the banner adapters. An adapter is built from one ad item of the config; loadAd puts
 * the network's view in bannerView and reports the outcome through the adapterDid... callbacks.
 */
public abstract class HSAdAdapter {
    private static final String TAG = "HSAdAdapter";

    /**
     * The config entry this adapter was built from; getAdType and getCPM read it again on every
     * call instead of caching.
     */
    protected Map<String, Object> adItem;
    protected Context context;
    protected View bannerView;
    protected String keywords;
    protected Location location;
    /**
     * Fixed at construction; a later change of screen does not update it.
     */
    protected HSAdBannerSize bannerSize;

    protected HSAdAdapter(Map<String, Object> adItem, Context context) {
        this.adItem = adItem;
        this.context = context;
        // A missing or non-string keywords value leaves keywords null.
        Object keywordsValue = adItem.get(HSAdDictKey.KeywordsKey);
        this.keywords = keywordsValue instanceof String ? (String) keywordsValue : null;
        this.bannerSize = HSAdBannerSize.getFromContext(context);
    }

    public Context getContext() {
        return context;
    }

    public Location getLocation() {
        return location;
    }

    public HSAdType getAdType() {
        return HSAdType.from(adItem.get(HSAdDictKey.AdTypeKey));
    }

    /** The item's "cpm" as a number, 0 when absent. */
    public float getCPM() {
        // Accepts a number or numeric text: "1.5" yields 1.5f, while text such as "abc" or a
        // missing key yields 0.
        Object cpm = adItem.get(HSAdDictKey.CPMKey);
        if (cpm instanceof Number) {
            return ((Number) cpm).floatValue();
        }
        if (cpm instanceof String) {
            try {
                return Float.parseFloat((String) cpm);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    /** The standard banner height of the screen's banner size, in pixels: 50, 60 or 90 dp. */
    protected int getBannerViewHeight() {
        int dp;
        switch (bannerSize) {
            case PadBannerPortrait:
                dp = 60;
                break;
            case PadBannerLandscape:
                dp = 90;
                break;
            default:
                dp = 50;
                break;
        }
        // Converts dp to pixels and rounds to the nearest: 90 dp at density 1.33 is 119.7, plus
        // 0.5 is 120.2, truncated to 120.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The network SDK classes this adapter depends on; an empty array means it lists none.
     */
    protected abstract String[] getSdkClassNames();

    protected abstract void loadAd();

    /** Takes the banner off the screen and drops it. */
    public void unloadAd() {
        // A view is removed only when its parent is a ViewGroup. The reference is cleared either
        // way, so a second call does nothing.
        if (bannerView != null && bannerView.getParent() instanceof ViewGroup) {
            ((ViewGroup) bannerView.getParent()).removeView(bannerView);
        }
        bannerView = null;
    }

    /**
     * Each hook only logs the event with the ad type; anything more is left to overrides.
     */
    protected void adapterDidFinishLoading() {
        HSLog.d(TAG, getAdType() + " did finish loading");
    }

    protected void adapterDidFail(Exception exception) {
        // exception must not be null, because its message is read.
        HSLog.d(TAG, getAdType() + " did fail: " + exception.getMessage());
    }

    protected void adapterDidClickBannerAd() {
        HSLog.d(TAG, getAdType() + " banner clicked");
    }

    protected void adapterWillPresentFullscreenAd() {
        HSLog.d(TAG, getAdType() + " will present full screen ad");
    }

    protected void adapterDidDismissFullscreenAd() {
        HSLog.d(TAG, getAdType() + " did dismiss full screen ad");
    }

    protected void adapterWillLeaveApplication() {
        HSLog.d(TAG, getAdType() + " will leave application");
    }
}
