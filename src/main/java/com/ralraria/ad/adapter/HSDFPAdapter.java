/*
 * Shows a Google Mobile Ads smart banner through PublisherAdView and maps its AdListener callbacks
 * onto the base adapter's reporting methods. loadAd builds the view and a request that carries
 * MoPub extras, keywords and location. unloadAd detaches the listener and destroys the view before
 * the base cleanup runs.
 */
package com.ralraria.ad.adapter;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.mopub.mobileads.dfp.adapters.MoPubExtras;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

public class HSDFPAdapter extends HSAdAdapter {

	private static final String[] SdkClassNames = new String[] { "com.google.android.gms.ads.doubleclick.PublisherAdView" };

	protected HSDFPAdapter(Map<String, Object> adItem, Context context) {
		super(adItem, context);
		// Runs on every construction of this adapter, not once per process.
		MobileAds.initialize(context);
	}

	@Override
	protected String[] getSdkClassNames() {
		return SdkClassNames;
	}

	@Override
	protected void loadAd() {
		String adUnitID = (String) adItem.get("id1");
		PublisherAdView adView = new PublisherAdView(context);
		adView.setAdSizes(AdSize.SMART_BANNER);
		adView.setAdUnitId(adUnitID);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				adapterDidDismissFullscreenAd();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				adapterDidFail(new Exception("ErrorCode:" + errorCode));
			}

			// Leaving the app also counts as a banner click, so the click is reported first and
			// then the leave.
			@Override
			public void onAdLeftApplication() {
				adapterDidClickBannerAd();
				adapterWillLeaveApplication();
			}

			@Override
			public void onAdLoaded() {
				adapterDidFinishLoading();
			}

			@Override
			public void onAdOpened() {
				// Opening a fullscreen ad also counts as a click, reported before the present
				// event.
				adapterDidClickBannerAd();
				adapterWillPresentFullscreenAd();
			}
		});
		bannerView = adView;
		PublisherAdRequest.Builder request = new PublisherAdRequest.Builder();
		request.addNetworkExtras(new MoPubExtras());
		if (keywords != null) {
			// keywords is a comma-separated string, and the set drops duplicates, so "a,b,a" adds
			// only a and b. Pieces are not trimmed, so "a, b" adds " b" with its leading space.
			HashSet<String> keywordsSet = new HashSet<>(Arrays.asList(keywords.split(",")));
			for (String keyword : keywordsSet) {
				request.addKeyword(keyword);
			}
		}
		if (location != null) {
			request.setLocation(getLocation());
		}
		adView.loadAd(request.build());
	}

	@Override
	public void unloadAd() {
		if (bannerView != null) {
			((PublisherAdView) bannerView).setAdListener(null);
			((PublisherAdView) bannerView).destroy();
		}
		super.unloadAd();
	}
}
