/*
 * Loads a 320x50 banner by first asking the Amazon DTB loader for a bid and then, on success,
 * giving that bid's MoPub keywords to a MoPubView that makes the actual ad request. The MoPubView
 * is wrapped in a FrameLayout that becomes bannerView. Its events reach the base adapter through
 * the listener inherited from HSMopubAdapter. The Amazon app key is registered once per process,
 * guarded by the static firstTime flag, before any loader is created. unloadAd detaches the
 * listener, destroys the view, empties the container and stops the loader.
 */
package com.ralraria.ad.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdLoader;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.tormerio.commons.utils.HSLog;
import com.mopub.mobileads.MoPubView;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class HSAmazonMopubAdapter extends HSMopubAdapter {

	MoPubView moPubView;
	DTBAdLoader adLoader;
	/**
	 * Shared by all instances. It is cleared before registration and set back to true if
	 * registration throws, so a later loadAd tries registration again.
	 */
	static boolean firstTime = true;

	private static final String[] SdkClassNames = new String[] { "com.amazon.device.ads.DTBAdLoader", "com.mopub.mobileads.MoPubView" };

	protected HSAmazonMopubAdapter(Map<String, Object> adItem, Context context) {
		super(adItem, context);
	}

	@Override
	protected String[] getSdkClassNames() {
		return SdkClassNames;
	}

	@Override
	public void loadAd() {
		if (firstTime) {
			firstTime = false;
			try {
				AdRegistration.setAppKey((String) adItem.get("id1"));
				if (HSLog.isDebugging()) {
					AdRegistration.enableTesting(true);
				}
			} catch (final Exception exception) {
				firstTime = true;
				// Reports the failure from a Timer thread 100 ms later, so adapterDidFail runs
				// after loadAd has returned rather than inside it.
				new Timer().schedule(new TimerTask() {
					@Override
					public void run() {
						adapterDidFail(exception);
					}
				}, 100);
				return;
			}
		}
		// A second loadAd on the same adapter stops the previous loader before replacing it.
		if (adLoader != null) {
			adLoader.stop();
		}
		adLoader = DTBAdLoader.Factory.createAdLoader(getContext());
		// Asks for one 320 by 50 slot, identified by the "id2" entry.
		DTBAdSize size = new DTBAdSize(320, 50, (String) adItem.get("id2"));
		adLoader.setSizes(size);

		this.moPubView = new MoPubView(getContext());
		FrameLayout frameLayout = new FrameLayout(getContext());
		frameLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		frameLayout.addView(moPubView);
		this.bannerView = frameLayout;
		this.moPubView.setBannerAdListener(this.getBannerAdListener());
		if (keywords != null) {
			this.moPubView.setKeywords(keywords);
		}
		if (location != null) {
			moPubView.setLocation(location);
		}

		// The MoPub request starts only once Amazon answers. On failure no MoPub request is made,
		// and the Amazon message is reported instead.
		adLoader.loadAd(new DTBAdCallback() {

			@Override
			public void onSuccess(DTBAdResponse dtbAdResponse) {
				moPubView.setAdUnitId((String) adItem.get("id3"));
				// Sets the keywords again, this time to the ones the Amazon response supplies for
				// MoPub.
				moPubView.setKeywords(dtbAdResponse.getMoPubKeywords());
				// Autorefresh is off, so each successful bid leads to exactly one MoPub load.
				moPubView.setAutorefreshEnabled(false);
				moPubView.loadAd();
			}

			@Override
			public void onFailure(AdError adError) {
				adapterDidFail(new Exception("Error Code:" + adError.getMessage()));
			}
		});
	}

	@Override
	public void unloadAd() {
		if (this.moPubView != null) {
			this.moPubView.setBannerAdListener(null);
			this.moPubView.destroy();
		}
		((FrameLayout) this.bannerView).removeAllViews();
		if (this.adLoader != null) {
			this.adLoader.stop();
		}
	}
}
