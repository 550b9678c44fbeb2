/*
 * Reuses the AdMob native loading path unchanged for an AdX vendor entry. Only configureCache
 * differs, passing 20 as the second cache parameter where the parent passes 4, and initSDK
 * delegates to the parent's check.
 */
package com.bravoria.adadapter.AdxNativeAdapter;

import android.content.Context;

import com.bravoria.adadapter.AdapterConfig;
import com.bravoria.adadapter.AdmobNativeAdapter.AdmobNativeAdapter;

public class AdxNativeAdapter extends AdmobNativeAdapter {
    public AdxNativeAdapter(Context context, AdapterConfig adapterConfig) {
        super(context, adapterConfig);
    }

    public static boolean initSDK(Context context){
        return AdmobNativeAdapter.initSDK(context);
    }

    /**
     * 配置adapter缓存配置的数据
     */
    @Override
    public void configureCache() {
        config.setCacheParams(3600, 20, 1);
    }
}
