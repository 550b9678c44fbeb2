/*
 * Loads one native ad from Google AdMob and reports the outcome through the AcbAdapter callbacks
 * notifyLoaded and notifyFailed. loadAd builds an AdLoader that registers app-install and/or
 * content ad listeners according to the config's supported categories. It also attaches an
 * AdListener for failures and clicks, then issues a single AdRequest. A successful load wraps the
 * AdMob object in an AdmobNativeAd held in the nativeAd field, so later click callbacks can reach
 * it. initSDK is a static availability check that needs no instance.
 */
package com.bravoria.adadapter.AdmobNativeAdapter;

import android.content.Context;
import android.text.TextUtils;

import com.bravoria.adadapter.AcbAdapter;
import com.bravoria.adadapter.AdapterConfig;
import com.bravoria.adadapter.NativeAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.tormerio.commons.utils.HSError;
import com.tormerio.commons.utils.HSLog;

import java.util.ArrayList;
import java.util.HashMap;

public class AdmobNativeAdapter extends AcbAdapter {

    private AdLoader adLoader;
    private AdmobNativeAd nativeAd;


    private String logTag = "HSLog.AdmobNativeAdapter";

    /**
     * Translates an AdMob error code into this library's HSError code: internal error becomes 6,
     * invalid request 7, network error 2, no fill 3, and any other value 1. For example,
     * ERROR_CODE_NO_FILL yields 3.
     */
    private int mapErrorCode(int admobErrorCode) {
        int errorCode = 1;
        switch (admobErrorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                errorCode = 6;
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                errorCode = 7;
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                errorCode = 2;
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                errorCode = 3;
                break;
        }
        return errorCode;
    }

    public AdmobNativeAdapter(Context context, AdapterConfig adapterConfig) {
        super(context, adapterConfig);
    }

    /**
     * Returns true only when the AdLoader class can be loaded by name and AcbAdapter.isAvailable
     * accepts the context. The reflective lookup lets a build without the Google Mobile Ads
     * library report false instead of failing later.
     */
    public static boolean initSDK(Context context) {
        try {
            Class.forName("com.google.android.gms.ads.AdLoader");
            //AdLoader 这个类可以存在
        } catch (ClassNotFoundException e) {
            //出现异常，类不存在
            return false;
        }

        if (AcbAdapter.isAvailable(context)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 配置adapter缓存配置的数据
     */
    @Override
    public void configureCache() {
        // Cache parameters for this adapter; AdxNativeAdapter overrides this with a different
        // second value.
        config.setCacheParams(3600, 4, 1);
    }

    @Override
    public void loadAd() {
        // At least one ad id is required because index 0 is the ad unit passed to
        // AdLoader.Builder. An empty array fails with code 12 before any SDK call.
        if (this.config.getAdIds().length <= 0) {
            HSLog.e(logTag, "onLoad must have plamentId");
            notifyFailed(new HSError(12, "Ad Ids is invalid"));
            return;
        }

        // Asks AdMob for image URLs rather than only drawables, a single image, and landscape
        // orientation.
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
            .setReturnUrlsForImageAssets(true)
            .setRequestMultipleImages(false)
            .setImageOrientation(NativeAdOptions.ORIENTATION_LANDSCAPE)
            .build();
        AdLoader.Builder builder = null;
        try {
            builder = new AdLoader.Builder(context,
                this.config.getAdIds()[0]);

            // Category 1 registers the app-install format and category 2 the content format. Both
            // can be registered on one builder, and whichever loads overwrites nativeAd and
            // reports it.
            if (this.config.supportsCategory(1)) {
                HSLog.i("Admob load categogy : app");

                builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                        HSLog.i(AdmobNativeAdapter.this.logTag, "onAppInstallAdLoaded()");

                        if (appInstallAd == null) {
                            HashMap<String, Object> extraHashMap = new HashMap<>();
                            extraHashMap.put("admobError", "");
                            notifyFailed(new HSError(1, "Unknown, Request Success, But The appInstallAd is Null!, Return!", extraHashMap));
                        } else {
                            // The app-install ad goes in the third constructor argument with the
                            // content slot null; the content listener below fills the opposite
                            // slots.
                            AdmobNativeAdapter.this.nativeAd = new AdmobNativeAd(config, null, appInstallAd);
                            ArrayList<NativeAd> ads = new ArrayList<>();
                            ads.add(nativeAd);
                            AdmobNativeAdapter.this.notifyLoaded(ads);
                        }
                    }
                });
            }

            if (this.config.supportsCategory(2)) {
                HSLog.i("Admob load categogy : link");

                builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                        @Override
                        public void onContentAdLoaded(NativeContentAd contentAd) {
                            HSLog.i(AdmobNativeAdapter.this.logTag, "onContentAdLoaded()");

                            if (contentAd == null) {
                                HashMap<String, Object> extraHashMap = new HashMap<>();
                                extraHashMap.put("admobError", "");
                                notifyFailed(new HSError(1, "Unknown, Request Success, But The contentAd is Null!, Return!", extraHashMap));
                            } else {
                                AdmobNativeAdapter.this.nativeAd = new AdmobNativeAd(config, contentAd, null);
                                ArrayList<NativeAd> ads = new ArrayList<>();
                                ads.add(nativeAd);
                                AdmobNativeAdapter.this.notifyLoaded(ads);
                            }
                        }
                    });
            }


            // Failures are mapped through mapErrorCode with the raw AdMob code kept under
            // admobError. Leaving the application is treated as a click on the most recently
            // loaded nativeAd.
            this.adLoader = builder.withAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    HSLog.i(AdmobNativeAdapter.this.logTag, "onAdClosed()");
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    HSLog.i(AdmobNativeAdapter.this.logTag, "onAdFailedToLoad(), Admob Native Ad Request Failed! error code = " + errorCode);
                    HashMap<String, Object> extraHashMap = new HashMap<>();
                    extraHashMap.put("admobError", errorCode);
                    notifyFailed(new HSError(mapErrorCode(errorCode),  String.valueOf(errorCode), extraHashMap));
                }

                @Override
                public void onAdLeftApplication() {
                    HSLog.i(AdmobNativeAdapter.this.logTag, "onAdLeftApplication(), The Ad Is Clicked.");
                    if (nativeAd != null) {
                        nativeAd.notifyAdClicked();
                    }
                }

                @Override
                public void onAdOpened() {
                    HSLog.i(AdmobNativeAdapter.this.logTag, "onAdOpened()");
                }
            }).withNativeAdOptions(adOptions).build();
        }
        catch (NullPointerException e) {
            // A NullPointerException while building the loader is reported as code 6 and returns
            // early, so adLoader is not used on that path.
            notifyFailed(new HSError(6, "AdMob NullPointerException"));
            return;
        }

        AdRequest.Builder requestBuilder = new AdRequest.Builder();

        // In debug builds the optional second ad id, when present and non-empty, is registered as
        // the test device.
        if (HSLog.isDebugging()) {
            if (this.config.getAdIds().length > 1 && !TextUtils.isEmpty(this.config.getAdIds()[1])) {
                requestBuilder.addTestDevice(this.config.getAdIds()[1]);
            } else {
                requestBuilder.addTestDevice("YOUR_TEST_DEVICE_ID");
            }


        }
        this.adLoader.loadAd(requestBuilder.build());
    }

}
