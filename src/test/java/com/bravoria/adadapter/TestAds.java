/*
 * Test fixtures for native ads. contentAd wraps an anonymous NativeContentAd returning the given
 * texts in an AdmobNativeAd with an AdmobNative config of one unit. loadedThroughAdapter puts an
 * ad into an AdmobNativeAdapter's holder through notifyLoaded, and isReleased tests an ad by
 * asking it to load resources.
 */
package com.bravoria.adadapter;

import android.content.Context;

import com.bravoria.adadapter.AdmobNativeAdapter.AdmobNativeAd;
import com.bravoria.adadapter.AdmobNativeAdapter.AdmobNativeAdapter;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.tormerio.commons.utils.HSError;

import java.util.Collections;

/** Builds the AdMob native ads that the stand-in SDK never serves, as its adapter would hand them on. */
public class TestAds {

    public static AdmobNativeAd contentAd(final String headline, final String advertiser,
                                          final String body, final String callToAction) {
        // The vendor name AdmobNative and unit unit-1 are what the tests' event strings show as
        // vendorName and vendorID.
        AdapterConfig config = new AdapterConfig.Builder("AdmobNative", new String[]{"unit-1"}).build();
        return new AdmobNativeAd(config, new NativeContentAd() {
            @Override
            public CharSequence getHeadline() {
                return headline;
            }

            @Override
            public CharSequence getBody() {
                return body;
            }

            @Override
            public CharSequence getCallToAction() {
                return callToAction;
            }

            @Override
            public CharSequence getAdvertiser() {
                return advertiser;
            }
        }, null);
    }

    /** A released ad refuses to load its resources. */
    public static boolean isReleased(NativeAd ad) {
        // A one-element array lets the anonymous listener set a flag that the method reads
        // afterward.
        final boolean[] failed = new boolean[1];
        ad.load(NativeAd.LOAD_RESOURCE, new NativeAd.LoadListener() {
            @Override
            public void onLoadSucc(NativeAd loaded) {
            }

            @Override
            public void onLoadFailed(NativeAd loaded, HSError error) {
                failed[0] = true;
            }
        });
        // Read right after load returns, so only a failure reported during the load call is seen;
        // a later callback would leave the result false.
        return failed[0];
    }

    /** The ad as an AdmobNativeAdapter reports it loaded, so it sits in that adapter's holder. */
    public static NativeAd loadedThroughAdapter(Context context, NativeAd ad) {
        // Built from the ad's own config, so the adapter's vendor matches the ad's.
        AdmobNativeAdapter adapter = new AdmobNativeAdapter(context, ad.getAdapterConfig());
        adapter.notifyLoaded(Collections.singletonList(ad));
        return ad;
    }
}
