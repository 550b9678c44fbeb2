/*
 * Loads a MoPub banner whose request first receives the top AppNexus PriceCheck bid for an ad
 * unit. setEnvironment is a static setup step. It registers the ad unit of each AppNexusMopub
 * entry that has both IDs with PriceCheck, and the static initedAdUnitSet keeps a unit from being
 * registered twice. loadAd asks PriceCheck for the bid of the unit named by the same "id2" value.
 * It builds the MoPubView, makes it bannerView and leaves the actual MoPub load to the PriceCheck
 * attach callback.
 */
package com.ralraria.ad.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.appnexus.pricecheck.adserver.mopub.PriceCheckForMoPubBanner;
import com.appnexus.pricecheck.core.AdUnit;
import com.appnexus.pricecheck.core.BannerAdUnit;
import com.appnexus.pricecheck.core.PriceCheck;
import com.appnexus.pricecheck.demand.appnexus.AppNexusDemandSource;
import com.ralraria.ad.HSAdType;
import com.tormerio.commons.utils.HSMapUtils;
import com.tormerio.commons.utils.HSLog;
import com.mopub.mobileads.MoPubView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HSAppNexusMopubAdapter extends HSMopubAdapter {

    final static int kAppNexus_BannerWidth = 320;
    final static int kAppNexus_BannerHeight = 50;
    final static int kAppNexus_AttachTopBidWhenReady_Timeout = 100;

    /**
     * Ad unit IDs already passed to PriceCheck.init, shared across all calls. An ID is added only
     * after init succeeds.
     */
    private static final Set<String> initedAdUnitSet = new HashSet<>();
    private static final String[] SdkClassNames = new String[]{
            "com.mopub.mobileads.MoPubView",
            "com.appnexus.pricecheck.adserver.mopub.PriceCheckForMoPubBanner",
    };

    protected HSAppNexusMopubAdapter(Map<String, Object> adItem, Context context) {
        super(adItem, context);
    }

    public static void setEnvironment(Context context, List<Map<String, Object>> adItemList) {

        // If either SDK class is missing, nothing is set up and the method returns without
        // reporting anything.
        try {
            for (String className : SdkClassNames) {
                Class.forName(className);
            }
        } catch (ClassNotFoundException exception) {
            return;
        }

        ArrayList<AdUnit> adUnits = new ArrayList<>();

        for (Map<String, Object> adItem : adItemList) {
            HSAdType adType = HSAdType.from(adItem.get("adType"));
            if (adType != HSAdType.AppNexusMopub) {
                continue;
            }

            // Entries without a numeric "id1" (read as -1) or a non-empty "id2" are skipped. For
            // example, an entry with no "id1" gives -1 and is ignored.
            int appID = HSMapUtils.getInteger(adItem, -1, "id1");
            String adUnitID = HSMapUtils.getString(adItem, null, "id2");
            if (appID == -1 || TextUtils.isEmpty(adUnitID)) {
                continue;
            }

            // Lets setEnvironment be called again with the same list without registering units
            // again.
            if (initedAdUnitSet.contains(adUnitID)) {
                HSLog.d("HSAds", String.format("adUnitID(%s) has already been inited", adUnitID));
                continue;
            }

            AppNexusDemandSource appNexusDemandSource = new AppNexusDemandSource(appID);
            BannerAdUnit bannerAdUnit = new BannerAdUnit(adUnitID);
            bannerAdUnit.addDemandSource(appNexusDemandSource);
            // Every unit is registered at the fixed 320 by 50 size.
            bannerAdUnit.addSize(kAppNexus_BannerWidth, kAppNexus_BannerHeight);
            adUnits.add(bannerAdUnit);
        }

        // Init runs once with all the new units together. If it throws, none of them is recorded,
        // so a later call retries the whole batch.
        if (adUnits.size() > 0) {
            try {
                PriceCheck.init(context, adUnits);
            } catch (Exception exception) {
                if (HSLog.isDebugging()) {
                    exception.printStackTrace();
                }
                return;
            }
            for (AdUnit adUnit : adUnits) {
                // Records each unit by getAuctionId, and the duplicate check above compares that
                // value against "id2".
                initedAdUnitSet.add(adUnit.getAuctionId());
            }

        }
    }

    @Override
    protected String[] getSdkClassNames() {
        return SdkClassNames;
    }

    @Override
    public void loadAd() {
        // All three entries must be present. Unlike setEnvironment, this method also needs "id3",
        // the MoPub ad unit ID set on the view.
        int appID = HSMapUtils.getInteger(adItem, -1, "id1");
        String adUnitID = HSMapUtils.getString(adItem, null, "id2");
        String moPubID = HSMapUtils.getString(adItem, null, "id3");

        if (appID == -1 || TextUtils.isEmpty(moPubID) || TextUtils.isEmpty(adUnitID)) {
            HSLog.d("HSAd", "appNexusID is null or moPubID is null");
            return;
        }

        MoPubView moPubView = new MoPubView(getContext());
        this.bannerView = moPubView;
        moPubView.setAdUnitId(moPubID);
        if (keywords != null) {
            moPubView.setKeywords(keywords);
        }
        if (location != null) {
            moPubView.setLocation(location);
        }
        // Autorefresh is off, so the view loads only when the attach callback calls loadAd.
        moPubView.setAutorefreshEnabled(false);
        moPubView.setBannerAdListener(this.getBannerAdListener());

        // Waits up to kAppNexus_AttachTopBidWhenReady_Timeout for a bid before loading. The bid
        // is detached after loadAd so a later request does not reuse it.
        PriceCheckForMoPubBanner.attachTopBidWhenReady(moPubView, adUnitID, new PriceCheckForMoPubBanner.OnAttachCompleteListener() {
            @Override
            public void onAttachComplete(MoPubView moPubView) {
                HSLog.d("HSAd", "Mopub banner bid ready, the keywords : " + moPubView.getKeywords());
                moPubView.loadAd();
                PriceCheckForMoPubBanner.detachUsedBid(moPubView);
            }
        }, kAppNexus_AttachTopBidWhenReady_Timeout);
    }
}
