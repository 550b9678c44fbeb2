/*
 * Backs the AcbNativeAdIconView element type: it inflates to a new AcbNativeAdIconView, and the
 * base class handles all of its attributes.
 */
package com.ralraria.ad.viewinflater.inflate.view;

import android.content.Context;
import android.view.View;

import com.bravoria.adadapter.ContainerView.AcbNativeAdIconView;

class AcbNativeAdIconViewData extends ViewData {

    protected AcbNativeAdIconViewData() {
        super(ViewType.AcbNativeAdIconView);
    }

    @Override
    protected View createView(Context context) {
        return new AcbNativeAdIconView(context);
    }
}
