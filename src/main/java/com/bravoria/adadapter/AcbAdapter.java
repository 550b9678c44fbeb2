/*
 * Base for ad network adapters. create picks a subclass by vendor name; the caller sets a listener
 * and calls load, which runs configureCache and then the subclass's loadAd. The subclass ends the
 * load with notifyLoaded or notifyFailed, and both clear the listener before calling it, so each
 * load is reported at most once. Loaded ads are tracked in the adapter's own holder.
 */
package com.bravoria.adadapter;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bravoria.adadapter.AdmobNativeAdapter.AdmobNativeAdapter;
import com.bravoria.adadapter.AdxNativeAdapter.AdxNativeAdapter;
import com.tormerio.commons.utils.HSError;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the network adapters: load() configures the cache and runs the network's loadAd, which
 * ends in notifyLoaded or notifyFailed; the listener hears the result once.
 */
public abstract class AcbAdapter {

    public interface AdLoadListener {
        void adOnCompletion(AcbAdapter adapter, List<AdClickEvent> ads, HSError error);
    }

    /** The ads an adapter loaded and that are not shown or released yet. */
    public static class AdHolder {
        private final List<NativeAd> ads = new ArrayList<>();

        /**
         * Also points the ad back at this holder, so the ad knows which holder has it.
         */
        synchronized void add(NativeAd ad) {
            ads.add(ad);
            ad.setHolder(this);
        }

        public synchronized void remove(NativeAd ad) {
            // The ad's holder link is cleared only when the ad was in this list, so removing it
            // from the wrong holder leaves the ad untouched.
            if (ad != null && ads.remove(ad)) {
                ad.setHolder(null);
            }
        }
    }

    protected AdapterConfig config;
    protected Context context;
    private AdLoadListener adLoadListener;
    private final AdHolder holder = new AdHolder();

    protected AcbAdapter(Context context, AdapterConfig config) {
        this.context = context;
        this.config = config;
    }

    /**
     * The adapter for the config's vendor (the ad type name, e.g. "AdmobNative"), or null when
     * there is none or its SDK is not usable here.
     */
    public static AcbAdapter create(Context context, AdapterConfig config) {
        String vendor = config.getVendorConfig().getVendorName();
        // The vendor name is compared ignoring case, and initSDK runs only when the name matches;
        // a failed init gives null, just like an unknown vendor.
        if ("AdmobNative".equalsIgnoreCase(vendor) && AdmobNativeAdapter.initSDK(context)) {
            return new AdmobNativeAdapter(context, config);
        }
        if ("AdXNative".equalsIgnoreCase(vendor) && AdxNativeAdapter.initSDK(context)) {
            return new AdxNativeAdapter(context, config);
        }
        return null;
    }

    /** Ads can be loaded only while the device has a connected network. */
    public static boolean isAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    public void setAdLoadListener(AdLoadListener listener) {
        adLoadListener = listener;
    }

    public void load() {
        configureCache();
        loadAd();
    }

    public void configureCache() {
    }

    public abstract void loadAd();

    /** Loaded ads go into this adapter's holder before the listener hears of them. */
    protected void notifyLoaded(List<NativeAd> ads) {
        List<AdClickEvent> loadedAds = new ArrayList<>();
        for (NativeAd ad : ads) {
            holder.add(ad);
            loadedAds.add(ad);
        }
        AdLoadListener listener = adLoadListener;
        // Cleared before the call, so a second notify does not reach the old listener, and a fresh
        // listener must be set for each load.
        adLoadListener = null;
        if (listener != null) {
            listener.adOnCompletion(this, loadedAds, null);
        }
    }

    protected void notifyFailed(HSError error) {
        AdLoadListener listener = adLoadListener;
        adLoadListener = null;
        if (listener != null) {
            listener.adOnCompletion(this, null, error);
        }
    }

    public void release() {
        // A result that arrives after release is dropped, since the notify methods find no
        // listener; ads already in the holder are left as they are.
        adLoadListener = null;
    }
}
