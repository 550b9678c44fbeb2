/*
 * Shows one full-screen native ad prompt built from a static ad and config map that callers set
 * before launching it, and logs shown, back, closed and five-second display events. setConfigItem
 * and setNativeAd must run before the activity is created. onCreate reads the config's adType and
 * view type, builds the ad view and logs the shown event. onDestroy releases the ad and clears
 * both statics, so each launch needs fresh values.
 */
package com.ralraria.ad.promptPage;

import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.LinearLayout;

import com.bravoria.adadapter.ContainerView.NativeAdContainerView;
import com.bravoria.adadapter.NativeAd;
import com.ralraria.ad.HSAdConfig;
import com.ralraria.ad.HSAdType;
import com.ralraria.ad.HSBannerAnalytics;
import com.ralraria.alarmclock.R;
import com.tormerio.app.framework.activity.HSActivity;

import java.util.Map;

public class AdsNativePromptActivity extends HSActivity {

    /**
     * Static so it can be handed over before the activity exists; it stays set until onDestroy
     * releases it.
     */
    private static NativeAd nativeAd;

    private static Map<String, Object> configItem;
    private LinearLayout rootView;
    private HSAdType adType;
    private Handler handler;

    private void initNativeAdView() {
        if (nativeAd != null) {
            rootView.removeAllViews();
            // An unknown view type name falls back to EFFECT_5 in ViewType.get.
            String viewType = com.tormerio.commons.utils.HSMapUtils.getString(configItem, "",
                    "promptPageViewType");
            NativeAdContainerView nativeAdView = NativeAdViewFactory.createNativeAdView(this,
                    rootView, NativeAdViewFactory.ViewType.get(viewType),
                    nativeAd);
            rootView.addView(nativeAdView);
        }
    }

    private void recordClickBack() {
        HSBannerAnalytics.logAnalyticsEvent("PromptPage_Click_Back", adType,
                HSAdConfig.getIds(configItem), null);
    }

    private void recordPageClosed() {
        HSBannerAnalytics.logAnalyticsEvent("PromptPage_Closed", adType,
                HSAdConfig.getIds(configItem), null);
    }

    private void recordPageShown() {
        HSBannerAnalytics.logAnalyticsEvent("PromptPage_Shown", adType,
                HSAdConfig.getIds(configItem), null);
        // Logs DisplayLong only if the page is still open five seconds later; onDestroy removes
        // pending callbacks, so a page closed sooner logs nothing.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                HSBannerAnalytics.logAnalyticsEvent("PromptPage_DisplayLong",
                        adType, HSAdConfig.getIds(configItem), null);
            }
        }, 5_000);
    }

    public static void setConfigItem(Map<String, Object> configItem) {
        AdsNativePromptActivity.configItem = configItem;
    }

    public static void setNativeAd(NativeAd nativeAd) {
        // Only the first ad is kept; later calls are ignored until onDestroy resets the field to
        // null.
        if (AdsNativePromptActivity.nativeAd == null) {
            AdsNativePromptActivity.nativeAd = nativeAd;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        recordClickBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ads_prompt_page);
        handler = new Handler();
        // configItem must already be set here, because get is called on it directly.
        adType = HSAdType.from(configItem.get("adType"));
        rootView = (LinearLayout) findViewById(R.id.root_view);
        initNativeAdView();
        recordPageShown();
    }

    @Override
    protected void onDestroy() {
        recordPageClosed();
        if (nativeAd != null) {
            nativeAd.release();
            nativeAd = null;
        }
        configItem = null;
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
