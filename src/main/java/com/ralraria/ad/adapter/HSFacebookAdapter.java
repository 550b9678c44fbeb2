/*
 * Loads a 320x50 Facebook Audience Network banner for the placement in "id1" and forwards its
 * click, load and error callbacks to the base adapter. unloadAd destroys the view before the base
 * cleanup, and it logs any exception from destroy instead of passing it on.
 */
package com.ralraria.ad.adapter;

import android.content.Context;

import com.tormerio.commons.utils.HSLog;

import java.util.Map;

public class HSFacebookAdapter extends HSAdAdapter {

	private static final String[] SdkClassNames = new String[] { "com.facebook.ads.Ad" };

	protected HSFacebookAdapter(Map<String, Object> adItem, Context context) {
		super(adItem, context);
	}

	@Override
	protected String[] getSdkClassNames() {
		return SdkClassNames;
	}

	@Override
	public void loadAd() {
		String placementId = (String) adItem.get("id1");
		com.facebook.ads.AdView adView = new com.facebook.ads.AdView(getContext(), placementId, com.facebook.ads.AdSize.BANNER_320_50);
		adView.setAdListener(new com.facebook.ads.AdListener() {
			@Override
			public void onAdClicked(com.facebook.ads.Ad ad) {
				adapterDidClickBannerAd();
			}

			@Override
			public void onAdLoaded(com.facebook.ads.Ad ad) {
				adapterDidFinishLoading();
			}

			@Override
			public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
				// The SDK's error message becomes the message of the failure exception.
				adapterDidFail(new Exception(adError.getErrorMessage()));
			}
		});
		this.bannerView = adView;
		adView.loadAd();
	}

	@Override
	public void unloadAd() {
		if (this.bannerView != null) {
			// A failing destroy is only logged, so super.unloadAd still runs.
			try {
				((com.facebook.ads.AdView) this.bannerView).destroy();
			} catch (Exception e) {
				HSLog.error("Facebook Exception When Destroy.");
			}
		}
		super.unloadAd();
	}

}
