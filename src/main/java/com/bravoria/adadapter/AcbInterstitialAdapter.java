/*
 * Abstract interstitial adapter base that only forwards its context and config to AcbAdapter.
 */
package com.bravoria.adadapter;

import android.content.Context;

/**
 * Base class for interstitial adapters.
 */
public abstract class AcbInterstitialAdapter extends AcbAdapter {

    public AcbInterstitialAdapter(Context context, AdapterConfig config) {
        super(context, config);
    }


}
