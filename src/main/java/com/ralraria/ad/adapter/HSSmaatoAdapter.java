/*
 * Adapter stub with the same shape as the other unsupported ones: it takes part in the base
 * lifecycle, and bannerView is never set.
 */
package com.ralraria.ad.adapter;

import android.content.Context;

import java.util.Map;

/**
 * Named by HSAdType.Smaato, whose network SDK is not in the app: it has no SDK classes and
 * every load fails.
 */
public class HSSmaatoAdapter extends HSAdAdapter {

    protected HSSmaatoAdapter(Map<String, Object> adItem, Context context) {
        super(adItem, context);
    }

    @Override
    protected String[] getSdkClassNames() {
        return new String[0];
    }

    @Override
    protected void loadAd() {
        // Reports failure at once, inside loadAd itself, with no request made.
        adapterDidFail(new Exception("Smaato is not supported"));
    }
}
