/*
 * Shows one native ad full screen with a close button, receiving the ad through the static
 * pendingNativeAd slot rather than the intent. setNativeAd stores the ad before the activity
 * starts, and onCreate takes it, clears the slot, renders it with NativeAdViewFactory and logs a
 * view event. A click on the ad logs an analytics event and closes the page. onDestroy detaches,
 * unregisters and releases the ad.
 */
package com.bravoria.adadapter;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.ralraria.ad.promptPage.NativeAdViewFactory;
import com.ralraria.alarmclock.R;
import com.tormerio.app.analytics.HSAnalytics;
import com.tormerio.app.framework.activity.HSActivity;
import com.tormerio.commons.utils.HSLog;

public class FullAdActivity extends HSActivity {
    private LinearLayout rootView;
    private NativeAd nativeAd;

    /**
     * Holds one ad at a time, so a second setNativeAd call before onCreate replaces the first. If
     * onCreate finds null, the page shows only the layout and close button.
     */
    static NativeAd pendingNativeAd;
    public static void setNativeAd(final NativeAd nativeAd) {
        if(HSLog.isDebugging()){
            HSLog.d("FullAdActivity", "setNativeAd: "+nativeAd);
        }
        pendingNativeAd = nativeAd;
        if(HSLog.isDebugging()){
            logNativeAdInfo(nativeAd);
        }
    }

    private static void logNativeAdInfo(NativeAd nativeAd){
        HSLog.d("FullAdActivity", "icon url: "+nativeAd.getIconUrl());
        HSLog.d("FullAdActivity", "image url: "+nativeAd.getImageUrl());
        HSLog.d("FullAdActivity", "title: "+nativeAd.getTitle());
        HSLog.d("FullAdActivity", "subtitle: "+nativeAd.getSubtitle());
        HSLog.d("FullAdActivity", "body: "+nativeAd.getBody());
        HSLog.d("FullAdActivity", "action url: "+nativeAd.getActionUrl());
    }

    protected void renderNativeAd() {
        if (this.nativeAd != null) {
            // Existing children are cleared first so re-rendering does not stack ad views.
            this.rootView.removeAllViews();
            View adView = NativeAdViewFactory.createNativeAdView(this, this.rootView,
                    NativeAdViewFactory.ViewType.EFFECT_1, this.nativeAd);
            // The ad fills the root view.
            this.rootView.addView(adView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HSLog.d("FullAdActivity", this + " onCreate");
        // Clearing the static slot keeps a later instance from reusing this ad and stops the
        // static field from holding it after the handoff.
        nativeAd = pendingNativeAd;
        pendingNativeAd = null;
        // The no-title feature has to be requested before setContentView, as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_native_full_ads);
        this.rootView = (LinearLayout) findViewById(R.id.root_view);
        this.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (nativeAd != null) {
            nativeAd.setNativeAdListener(new NativeAd.NativeAdListener() {
                @Override
                public void onAdClick(AdClickEvent clickedAd) {
                    HSAnalytics.logEvent("AcbAdNative_Tier2Page_Clicked", "pageClicked_adapter", clickedAd.getAdapterConfig().getVendorConfig().getVendorName(), "pageClicked_ui_tag", clickedAd.uiTag);
                    finish();
                }
            });
            renderNativeAd();
            HSAnalytics.logEvent("AcbAdNative_Tier2Page_Viewed", "clickToPage_adapter", nativeAd.getAdapterConfig().getVendorConfig().getVendorName(), "clickToPage_ui_tag", nativeAd.uiTag);
        }
    }

    @Override
    protected void onDestroy() {
        HSLog.d("FullAdActivity", this + " onDestory");
        // Cleanup order: remove the ad from its holder, drop listeners so no click reaches the
        // finished activity, then release the ad.
        if (nativeAd != null) {
            if (nativeAd.getHolder() != null) {
                nativeAd.getHolder().remove(nativeAd);
            }
            nativeAd.removeListeners();
            nativeAd.release();
            nativeAd = null;
        }

        super.onDestroy();
    }
}
