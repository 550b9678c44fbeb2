/*
 * Supplies one fixed string per ConfigKeyTypes key getter, in a lowercase naming that differs from
 * the names StorageKeys returns for the same getters; for example getDeviceIdKey gives device_id
 * here and KEY_DEVICE_ID there. The one shared instance comes from getInstance, which loads the
 * nested holder class on first call, so the object is built lazily and once under the JVM's
 * class-initialization guarantee. Every getter returns a literal and keeps no state, so calls can
 * come in any order from any thread.
 */
package net.vallara.autopilot.core.config;

import android.annotation.SuppressLint;

import app.engine.task.ConfigKeyTypes;

public final class ParamNames extends ConfigKeyTypes {

    /**
     * The first call triggers ParamNamesHolder's class initialization, and later calls return that
     * same object.
     */
    public static ParamNames getInstance() {
        return ParamNamesHolder.INSTANCE;
    }

    /**
     * Private, so getInstance is the way callers obtain an instance.
     */
    private ParamNames() {
    }

    @Override
    public String getCustomerUserIdKey() {
        return "customer_user_id";
    }

    @Override
    public String getCustomerUserIdV2Key() {
        return "customer_user_id_v2";
    }

    @Override
    public String getDeviceBrandKey() {
        return "device_brand";
    }

    @Override
    public String getDeviceIdKey() {
        return "device_id";
    }

    @Override
    public String getDeviceModelKey() {
        return "device_model";
    }

    @Override
    public String getDeviceTypeKey() {
        return "device_type";
    }

    @Override
    public String getDownloadChannelKey() {
        return "download_channel";
    }

    @Override
    public String getFontSizeKey() {
        return "font_size";
    }

    @Override
    public String getSampleDataKey() {
        return "get_sample_data";
    }

    @Override
    public String getImeiKey() {
        return "imei";
    }

    @Override
    public String getInstallAppVersionKey() {
        return "install_app_version";
    }

    @Override
    public String getUpgradeFromNoApKey() {
        return "upgrade_from_no_ap";
    }

    @Override
    public String getJsonIdKey() {
        return "json_id";
    }

    @Override
    public String getLanguageKey() {
        // This literal starts with two underscores, unlike every other key here; StorageKeys
        // returns KEY_LANGUAGE for the same getter.
        return "__language";
    }

    @Override
    public String getLocaleKey() {
        return "locale";
    }

    @Override
    public String getMemSizeKey() {
        return "mem_size";
    }

    @Override
    public String getOaidKey() {
        return "oaid";
    }

    @Override
    public String getOsVersionKey() {
        return "os_version";
    }

    @Override
    public String getPlatformKey() {
        return "platform";
    }

    @Override
    public String getSampleRandomKey() {
        return "sample_random";
    }

    /**
     * Screen size keys come in dp and px pairs: this getter and getScreenWidthKey carry the dp
     * names, and the Px getters carry the px names.
     */
    @Override
    public String getScreenHeightKey() {
        return "h_dp";
    }

    @Override
    public String getScreenHeightPxKey() {
        return "h_px";
    }

    @Override
    public String getScreenWidthKey() {
        return "w_dp";
    }

    @Override
    public String getScreenWidthPxKey() {
        return "w_px";
    }

    @Override
    public String getSdkVersionKey() {
        return "sdk_version";
    }

    @Override
    public String getSimCountryKey() {
        return "sim";
    }

    @Override
    public String getTimeZoneKey() {
        return "time_zone";
    }

    public final String getCustomUserIdKey() {
        return "custom_user_id";
    }

    public final String getChannelKey() {
        return "channel";
    }

    public final String getRegionKey() {
        return  "region";
    }

    @Override
    public String getAccountIdKey() {
        return "account_id";
    }

    @Override
    public String getAdvertisingIdKey() {
        return "advertising_id";
    }

    @Override
    public String getAndroidIdKey() {
        return "android_id";
    }

    @Override
    public String getAutopilotIdKey() {
        return "autopilot_id";
    }

    @Override
    public String getApSegmentKey() {
        return "ap_segment";
    }

    @Override
    public String getApUidKey() {
        return "ap_uid";
    }

    @Override
    public String getAppVersionKey() {
        return "app_version";
    }

    @Override
    public String getBundleIdKey() {
        return "bundle_id";
    }

    @Override
    public String getCpuCoresKey() {
        return "cpu_cores";
    }

    @Override
    public String getCpuMaxFreqKey() {
        return "cpu_max_freq";
    }

    @Override
    public String getClientDeviceIdKey() { return "client_device_id";}

    @Override
    public String getCustomAudienceKey() {
        return "custom_audience";
    }

    private static class ParamNamesHolder {
        /**
         * Silences lint's static-field leak check for this static reference; ParamNames declares
         * no fields, Context or otherwise.
         */
        @SuppressLint("StaticFieldLeak")
        static ParamNames INSTANCE = new ParamNames();
    }
}
