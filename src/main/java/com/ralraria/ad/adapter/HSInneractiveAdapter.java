/*
 * Adapter stub that fits the HSAdAdapter lifecycle but never yields a banner. bannerView stays
 * null, so unloadAd only clears an empty reference.
 */
package com.ralraria.ad.adapter;

import android.content.Context;

import java.util.Map;

/**
 * Named by HSAdType.Inneractive, whose network SDK is not in the app: it has no SDK classes and
 * every load fails.
 */
public class HSInneractiveAdapter extends HSAdAdapter {

    protected HSInneractiveAdapter(Map<String, Object> adItem, Context context) {
        super(adItem, context);
    }

    @Override
    protected String[] getSdkClassNames() {
        return new String[0];
    }

    @Override
    protected void loadAd() {
        // Failure is reported synchronously from loadAd; the load is never attempted.
        adapterDidFail(new Exception("Inneractive is not supported"));
    }
}
