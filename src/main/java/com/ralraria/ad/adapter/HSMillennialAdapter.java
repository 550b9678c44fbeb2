/*
 * Requests a Millennial Media inline banner into a FrameLayout that becomes bannerView, mapping
 * the InlineAd callbacks onto the base adapter's reporting methods. The SDK is initialized once
 * per process, guarded by the static isFirstTime flag. Each load then sets or clears the SDK's
 * AppInfo depending on whether the ad type is Nexage. It then creates the InlineAd in the
 * container, picks the ad size from bannerSize and sends the request. unloadAd only detaches the
 * listener before the base cleanup runs.
 */
package com.ralraria.ad.adapter;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import com.ralraria.ad.HSAdType;
import com.millennialmedia.AppInfo;
import com.millennialmedia.InlineAd;
import com.millennialmedia.MMSDK;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class HSMillennialAdapter extends HSAdAdapter {

	private InlineAd inlineAd;
	private FrameLayout bannerContainer;
	/**
	 * Shared by all instances. It is cleared before initialize is called and never set back.
	 */
	private static boolean isFirstTime = true;

	private static final String[] SdkClassNames = new String[] { "com.millennialmedia.MMSDK" };

	protected HSMillennialAdapter(Map<String, Object> adItem, Context context) {
		super(adItem, context);
	}

	/**
	 * Delivers the failure on a Timer thread 100 ms later, so loadAd has returned before
	 * adapterDidFail runs. The task cancels its own timer, so the timer's thread ends after this
	 * one run.
	 */
	private void reportFailureLater(final Exception exception) {
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				timer.cancel();
				adapterDidFail(exception);
			}
		}, 100);
	}

	@Override
	protected String[] getSdkClassNames() {
		return SdkClassNames;
	}

	@Override
	public void loadAd() {
		if (isFirstTime) {
			isFirstTime = false;
			// The cast requires the context to be an Activity and throws ClassCastException
			// otherwise.
			MMSDK.initialize((Activity) getContext());
		}
		// setAppInfo is a static SDK call. Non-Nexage loads pass null so that a site ID set by an
		// earlier Nexage load is not carried into their request.
		if (getAdType() == HSAdType.Nexage) {
			// NexageAd.
			AppInfo appInfo = new AppInfo();
			appInfo.setSiteId((String) adItem.get("id2"));
			try {
				MMSDK.setAppInfo(appInfo);
			} catch (Exception exception) {
				reportFailureLater(exception);
				return;
			}
		} else {
			try {
				MMSDK.setAppInfo(null);
			} catch (Exception exception) {
				reportFailureLater(exception);
				return;
			}
		}
		this.bannerContainer = new FrameLayout(getContext());
		this.bannerView = this.bannerContainer;
		String adID = (String) adItem.get("id1");
		try {
			this.inlineAd = InlineAd.createInstance(adID, bannerContainer);
		} catch (Exception exception) {
			// This failure is reported at once, inside loadAd, not through reportFailureLater.
			adapterDidFail(exception);
			return;
		}
		this.inlineAd.setListener(new InlineAd.InlineListener() {

			@Override
			public void onAdLeftApplication(InlineAd inlineAd) {
				adapterWillLeaveApplication();
			}

			@Override
			public void onClicked(InlineAd inlineAd) {
				adapterDidClickBannerAd();
			}

			@Override
			public void onCollapsed(InlineAd inlineAd) {
				adapterDidDismissFullscreenAd();
			}

			@Override
			public void onExpanded(InlineAd inlineAd) {
				adapterWillPresentFullscreenAd();
			}

			@Override
			public void onRequestFailed(InlineAd inlineAd, InlineAd.InlineErrorStatus inlineErrorStatus) {
				adapterDidFail(new Exception(inlineErrorStatus.getDescription()));
			}

			@Override
			public void onRequestSucceeded(InlineAd inlineAd) {
				adapterDidFinishLoading();
			}

			@Override
			public void onResize(InlineAd inlineAd, int width, int height) {

			}

			@Override
			public void onResized(InlineAd inlineAd, int width, int height, boolean toOriginal) {

			}
		});
		this.inlineAd.setRefreshInterval(0);
		InlineAd.InlineAdMetadata inlineAdMetadata = new InlineAd.InlineAdMetadata();
		// A bannerSize not listed here leaves the metadata without a size set.
		switch (this.bannerSize) {
		case PhoneBanner:
			inlineAdMetadata.setAdSize(InlineAd.AdSize.BANNER);
			break;
		case PadBannerPortrait:
			inlineAdMetadata.setAdSize(InlineAd.AdSize.FULL_BANNER);
			break;
		case PadBannerLandscape:
			inlineAdMetadata.setAdSize(InlineAd.AdSize.LEADERBOARD);
			break;
		}
		if (keywords != null) {
			inlineAdMetadata.setKeywords(keywords);
		}
		this.inlineAd.request(inlineAdMetadata);
	}

	@Override
	public void unloadAd() {
		if (inlineAd != null) {
			inlineAd.setListener(null);
		}
		super.unloadAd();
	}
}
