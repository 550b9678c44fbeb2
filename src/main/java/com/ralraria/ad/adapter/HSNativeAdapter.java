/*
 * Loads one native ad through the AcbAdapter SDK and turns it into the banner view that the
 * HSAdAdapter base class shows. loadAd builds the SDK adapter from the adItem map. When loading
 * completes, it takes the first NativeAd, attaches a click listener and loads the ad's resources;
 * only success there leads to onAdResourcesLoaded. That method builds the view from either a
 * remote theme or an inflated style layout, binds it and reports that loading finished. Failure at
 * any stage goes to adapterDidFail. nativeAd and nativeAdAdapter are shared state that unloadAd
 * releases, and bannerViewHeight is filled while the view is built.
 */
package com.ralraria.ad.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravoria.adadapter.AcbAdapter;
import com.bravoria.adadapter.AdClickEvent;
import com.bravoria.adadapter.AdapterConfig;
import com.bravoria.adadapter.ContainerView.AcbNativeAdIconView;
import com.bravoria.adadapter.ContainerView.NativeAdContainerView;
import com.bravoria.adadapter.NativeAd;
import com.ralraria.ad.HSAdConfig;
import com.ralraria.ad.HSAdNativeStyle;
import com.ralraria.ad.HSBannerAnalytics;
import com.ralraria.alarmclock.R;
import com.ralraria.ad.promptPage.AdsNativePromptActivity;
import com.ralraria.ad.theme.NativeAdThemeManager;
import com.tormerio.app.analytics.HSAnalytics;
import com.tormerio.app.framework.HSApplication;
import com.tormerio.commons.utils.HSLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HSNativeAdapter extends HSAdAdapter {

    AcbAdapter nativeAdAdapter;
    NativeAd nativeAd;
    NativeAdContainerView nativeAdContainerView;
    /**
     * Height taken from the built view's layout params; it stays 0 until such params exist, so
     * until then the base height wins in getBannerViewHeight.
     */
    private int bannerViewHeight;

    public HSNativeAdapter(Map<String, Object> adItem, Context context) {
        super(adItem, context);
    }

    @Override
    protected int getBannerViewHeight() {
        // Returns the larger of the base and built heights, e.g. base 50 and layout 80 gives 80;
        // MATCH_PARENT (-1) or WRAP_CONTENT (-2) heights are negative, so the base value is used.
        int height = super.getBannerViewHeight();
        if (bannerViewHeight > height) {
            return bannerViewHeight;
        } else {
            return height;
        }
    }

    @Override
    protected String[] getSdkClassNames() {
        return new String[]{AcbAdapter.class.getName()};
    }

    @Override
    public void loadAd() {
        // Requests exactly one ad, using the adType from adItem, the ids resolved by HSAdConfig
        // and the configured CPM.
        AdapterConfig config = new AdapterConfig.Builder((String) adItem.get("adType"), getIds())
                .setCpm(getCPM())
                .setCount(1)
                .build();
        nativeAdAdapter = AcbAdapter.create(getContext(), config);
        // create can return null, which is reported as a failure instead of loading.
        if (nativeAdAdapter != null) {
            nativeAdAdapter.setAdLoadListener(new AcbAdapter.AdLoadListener() {

                @Override
                public void adOnCompletion(AcbAdapter acbAdapter, List<AdClickEvent> ads, com.tormerio.commons.utils.HSError acbError) {
                    // Only the first returned ad is used, and it must be a NativeAd; any other
                    // outcome falls to the failure branch, with "Unknown error" when the SDK gave
                    // no error object.
                    if (acbError == null && ads != null && ads.size() >= 1 && ads.get(0) instanceof NativeAd) {
                        nativeAd = (NativeAd) ads.get(0);
                        nativeAd.setNativeAdListener(new NativeAd.NativeAdListener() {
                            @Override
                            public void onAdClick(AdClickEvent clickedAd) {
                                // Identity check so that only clicks on the ad held by this
                                // adapter are forwarded.
                                if (clickedAd == nativeAd) {
                                    adapterDidClickBannerAd();
                                }
                            }
                        });
                        // Icon and other resources are loaded before any view is built, so
                        // onAdResourcesLoaded runs only after they are available.
                        nativeAd.load(NativeAd.LOAD_RESOURCE, new NativeAd.LoadListener() {
                            @Override
                            public void onLoadSucc(NativeAd ad) {
                                onAdResourcesLoaded();
                            }

                            @Override
                            public void onLoadFailed(NativeAd ad, com.tormerio.commons.utils.HSError acbError) {
                                adapterDidFail(new Exception(acbError.getMessage()));
                            }

                        });
                    } else {
                        adapterDidFail(new Exception(acbError == null ? "Unknown error" : acbError.getMessage()));
                    }
                }
            });
            // Loading starts only after the completion listener is attached.
            nativeAdAdapter.load();
        } else {
            adapterDidFail(new Exception("create native ad failed."));
        }
    }

    @Override
    public void unloadAd() {
        // The ad is destroyed before the adapter that produced it is released; nulling both makes
        // a repeated unloadAd call skip these steps.
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
        if (nativeAdAdapter != null) {
            nativeAdAdapter.release();
            nativeAdAdapter = null;
        }
        super.unloadAd();
    }

    private void onAdResourcesLoaded() {
        try {
            View itemView = null;

            Object remoteThemeUrl = adItem.get("remoteThemeUrl");
            // A theme view is tried only when remoteThemeUrl is a String; if the theme manager
            // returns null, the code falls back to the inflated layout below.
            if (remoteThemeUrl != null && remoteThemeUrl instanceof String) {
                itemView = NativeAdThemeManager.getInstance().getNativeThemeView(context, adItem);
            }

            TextView adTitle;
            TextView adSubTitle;
            View adAction;
            ViewGroup adChoice;
            AcbNativeAdIconView adIcon;
            if (itemView != null) {

                if (itemView.getLayoutParams() != null) {
                    // Swaps in RelativeLayout params at full width with the theme's height, so
                    // moveViewHorizontal can shift margins and the height is later read into
                    // bannerViewHeight.
                    RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, itemView.getLayoutParams().height);
                    itemView.setLayoutParams(rlp);
                }

                // Theme views are located by tag. A missing tag yields null, and with an empty
                // icon URL a null icon throws a NullPointerException that the catch below turns
                // into a failure.
                adTitle = (TextView) itemView.findViewWithTag("title");
                adSubTitle = (TextView) itemView.findViewWithTag("subtitle");
                adAction = itemView.findViewWithTag("action");
                adChoice = (ViewGroup) itemView.findViewWithTag("choice");
                adIcon = (AcbNativeAdIconView) itemView.findViewWithTag("icon");

                // Without an icon, shift the texts left into the icon's space
                if (TextUtils.isEmpty(nativeAd.getIconUrl())) {
                    // Example: with an icon 60 wide, a title with leftMargin 70 ends at 10, taking
                    // over the icon's space.
                    moveViewHorizontal(adTitle, -adIcon.getLayoutParams().width);
                    moveViewHorizontal(adSubTitle, -adIcon.getLayoutParams().width);
                }
            } else {
                // The built-in layout is chosen by the adStyle value from adItem.
                HSAdNativeStyle adStyle = HSAdNativeStyle.from(adItem.get("adStyle"));
                itemView = LayoutInflater.from(getContext()).inflate(adStyle.getLayoutId(), null);

                adTitle = (TextView) itemView.findViewById(R.id.ad_title);
                adSubTitle = (TextView) itemView.findViewById(R.id.ad_subtitle);
                adAction = itemView.findViewById(R.id.ad_action);
                adChoice = (ViewGroup) itemView.findViewById(R.id.ad_choice);
                adIcon = (AcbNativeAdIconView) itemView.findViewById(R.id.ad_icon);

                if (TextUtils.isEmpty(nativeAd.getIconUrl())) {
                    // With no icon URL the icon is collapsed to zero width while keeping full
                    // height.
                    adIcon.setLayoutParams(new RelativeLayout.LayoutParams(0, RelativeLayout.LayoutParams.MATCH_PARENT));
                }
            }

            nativeAdContainerView = new NativeAdContainerView(getContext());
            nativeAdContainerView.setContentView(itemView);

            nativeAdContainerView.setAdTitleView(adTitle);
            // When the ad has a body but no subtitle, the subtitle slot shows the body; otherwise
            // it is bound as the subtitle, even if both are empty.
            if (TextUtils.isEmpty(nativeAd.getSubtitle()) && !TextUtils.isEmpty(nativeAd.getBody())) {
                nativeAdContainerView.setAdBodyView(adSubTitle);
            } else {
                nativeAdContainerView.setAdSubTitleView(adSubTitle);
            }
            nativeAdContainerView.setAdActionView(adAction);
            nativeAdContainerView.setAdChoiceView(adChoice);
            nativeAdContainerView.setAdIconView(adIcon);

            // Inflating with a null parent leaves the root without layout params, so in that path
            // the height is usually not recorded and the base height applies.
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            if (layoutParams != null) {
                HSLog.i("banner height " + layoutParams.height);
                bannerViewHeight = layoutParams.height;
            }

            // The prompt-page variant is used only when startPromptPage is true; a missing key
            // counts as false.
            if (com.tormerio.commons.utils.HSMapUtils.getBoolean(adItem, false, new String[]{"startPromptPage"})) {
                bannerView = createPromptPageBanner(nativeAd, nativeAdContainerView);
            } else {

                List<String> clickViewNames = com.tormerio.commons.utils.HSMapUtils.getList(adItem, "clickableViews");

                List<View> clickableViews = new ArrayList<View>();
                // Without a configured list, or when it contains "all", the whole view is clickable
                boolean clickableAll = clickViewNames == null;
                if (clickViewNames != null) {
                    // Names are matched case-insensitively, and non-strings or unknown names are
                    // ignored. "all" stops the scan and overrides earlier picks, e.g.
                    // ["icon","ALL"] makes the whole view clickable. A repeated name adds its view
                    // again.
                    for (Object viewName : clickViewNames) {
                        if (viewName instanceof String) {
                            if (((String) viewName).equalsIgnoreCase("all")) {
                                clickableAll = true;
                                break;
                            }
                            if (((String) viewName).equalsIgnoreCase("title")) {
                                if (adTitle != null) {
                                    clickableViews.add(adTitle);
                                }
                                continue;
                            }
                            if (((String) viewName).equalsIgnoreCase("subtitle")) {
                                if (adSubTitle != null) {
                                    clickableViews.add(adSubTitle);
                                }
                                continue;
                            }
                            if (((String) viewName).equalsIgnoreCase("action")) {
                                if (adAction != null) {
                                    clickableViews.add(adAction);
                                }
                                continue;
                            }
                            if (((String) viewName).equalsIgnoreCase("icon")) {
                                if (adIcon != null) {
                                    clickableViews.add(adIcon);
                                }
                            }
                        }
                    }
                }
                // A configured list that is empty or matches nothing still passes an empty click
                // list here.
                if (!clickableAll) {
                    nativeAdContainerView.setClickViewList(clickableViews);
                }

                // The click list is set before binding the ad.
                nativeAdContainerView.bindNativeAd(nativeAd);
                bannerView = nativeAdContainerView;
            }
            // Success is reported only after bannerView has been assigned.
            adapterDidFinishLoading();
        } catch (NullPointerException e) {
            HSAnalytics.logEvent("AcbAds_NativeAdapter_Exception", "reason", e.toString());
            adapterDidFail(e);
        }
    }

    private View createPromptPageBanner(final NativeAd nativeAd, NativeAdContainerView adContainerView) {
        // After binding, the texts and icon are also set directly from the ad's fields, each only
        // when its view exists.
        adContainerView.bindNativeAd(nativeAd);

        if (adContainerView.getAdTitleView() != null) {
            ((TextView) adContainerView.getAdTitleView()).setText(nativeAd.getTitle());
        }

        if (adContainerView.getAdSubTitleView() != null) {
            ((TextView) adContainerView.getAdSubTitleView()).setText(nativeAd.getSubtitle());
        }

        if (adContainerView.getAdBodyView() != null) {
            ((TextView) adContainerView.getAdBodyView()).setText(nativeAd.getBody());
        }

        View ctaView = adContainerView.getAdActionView();
        if (ctaView != null) {
            // An action view that is not a TextView keeps its content unchanged.
            if (ctaView instanceof Button) {
                ((Button) ctaView).setText(nativeAd.getCallToAction());
            } else if (ctaView instanceof TextView) {
                ((TextView) ctaView).setText(nativeAd.getCallToAction());
            }
        }

        AcbNativeAdIconView adIcon = adContainerView.getAdIconView();
        if (adIcon != null) {
            // The icon is fetched only when the ad has a non-empty icon URL.
            if (!TextUtils.isEmpty(nativeAd.getIconUrl())) {
                adIcon.loadIcon(getContext(), nativeAd.getIconUrl());
            }
        }

        // Overlay covering the banner that opens the prompt page on tap
        RelativeLayout touchLayout = new RelativeLayout(getContext());
        touchLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        touchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The ad and config are handed to the prompt activity through static setters
                // before it starts. Clearing this adapter's reference keeps unloadAd from
                // destroying the ad the prompt page now holds.
                Intent intent = new Intent(HSApplication.getAppContext(), AdsNativePromptActivity.class);
                AdsNativePromptActivity.setNativeAd(nativeAd);
                HSNativeAdapter.this.nativeAd = null;
                AdsNativePromptActivity.setConfigItem(adItem);
                getContext().startActivity(intent);
                HSBannerAnalytics.logAnalyticsEvent("PromptPage_Banner_Clicked", getAdType(), getIds(), null);
            }
        });

        View contentView = adContainerView.getContentView();
        RelativeLayout bannerLayout = new RelativeLayout(getContext());
        // The wrapper takes the content's height when it is known and otherwise wraps its content.
        if (contentView.getLayoutParams() != null) {
            bannerLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, contentView.getLayoutParams().height));
        } else {
            bannerLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        }

        bannerLayout.addView(adContainerView);
        // Added last, the full-size overlay sits above the ad content and receives taps before it.
        bannerLayout.addView(touchLayout);
        return bannerLayout;
    }

    private String[] getIds() {
        // Ids come from HSAdConfig based on the adItem map; the same ids are used for loading and
        // for analytics.
        return HSAdConfig.getIds(adItem);
    }

    private void moveViewHorizontal(View view, int delta) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Only RelativeLayout params are shifted, and other params are left untouched; a null view
        // throws, which onAdResourcesLoaded catches.
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) layoutParams).leftMargin += delta;
            view.setLayoutParams(layoutParams);
        }
    }
}
