/*
 * Gives the ConfigKeyTypes key getters their storage names, mostly upper case with a KEY_ prefix,
 * alongside ParamNames' lowercase names for the same getters. PrefsStore matches two of these
 * values literally: it compares keys with getApUidKey to mirror the AP uid into ApUidStore, and it
 * serves IMEI data only for KEY_IMEI, the value getImeiKey returns. The one instance comes from
 * getInstance through a lazily loaded holder class, and StorageKeysProxy forwards to it.
 */
package net.vallara.autopilot.core.config;

import android.annotation.SuppressLint;

import app.engine.task.ConfigKeyTypes;

public final class StorageKeys extends ConfigKeyTypes {

    /**
     * Private, so getInstance is the way to obtain one; StorageKeysProxy is the constructible type
     * that forwards here.
     */
    private StorageKeys() {
    }

    public static StorageKeys getInstance() {
        return StorageKeysHolder.INSTANCE;
    }

    @Override
    public String getCustomerUserIdKey() {
        return "KEY_CUSTOMER_USER_ID";
    }

    @Override
    public String getCustomerUserIdV2Key() {
        return "KEY_CUSTOMER_USER_ID_V2";
    }

    @Override
    public String getDeviceBrandKey() {
        return "KEY_DEVICE_BRAND";
    }

    @Override
    public String getDeviceIdKey() {
        return "KEY_DEVICE_ID";
    }

    @Override
    public String getDeviceModelKey() {
        return "KEY_DEVICE_MODEL";
    }

    @Override
    public String getDeviceTypeKey() {
        return "KEY_DEVICE_TYPE";
    }

    /**
     * getDownloadChannelKey and getSampleRandomKey use the prefs_key_ style rather than KEY_, so
     * these names follow no single prefix rule.
     */
    @Override
    public String getDownloadChannelKey() {
        return "prefs_key_download_channel";
    }

    @Override
    public String getFontSizeKey() {
        return "KEY_FONT_SIZE";
    }

    @Override
    public String getSampleDataKey() {
        return "KEY_GET_SAMPLE_DATA";
    }

    /**
     * PrefsStore checks for this exact string in both readImeiInfo and PrefsEditor.put, so
     * changing it here without changing those literals stops IMEI data from being read or written.
     */
    @Override
    public String getImeiKey() {
        return "KEY_IMEI";
    }

    @Override
    public String getInstallAppVersionKey() {
        return "KEY_INSTALL_APP_VERSION";
    }

    @Override
    public String getUpgradeFromNoApKey() {
        return "KEY_IS_UPGRADE_FROM_APP_VERSION_WITH_OUT_AUTOPILOT";
    }

    @Override
    public String getJsonIdKey() {
        return "KEY_JSON_ID";
    }

    @Override
    public String getLanguageKey() {
        return "KEY_LANGUAGE";
    }

    public String getRegionKey() {
        return "KEY_REGION";
    }

    @Override
    public String getLocaleKey() {
        return "KEY_LOCALE_COUNTRY";
    }

    @Override
    public String getMemSizeKey() {
        return "KEY_MEM_SIZE";
    }

    @Override
    public String getOaidKey() {
        return "KEY_OAID";
    }

    @Override
    public String getOsVersionKey() {
        return "KEY_OS_VERSION";
    }

    @Override
    public String getPlatformKey() {
        return "KEY_PLATFORM";
    }

    @Override
    public String getSampleRandomKey() {
        return "prefs_key_sample_random";
    }

    @Override
    public String getScreenHeightKey() {
        return "KEY_SCREEN_HEIGHT";
    }

    @Override
    public String getScreenHeightPxKey() {
        return "KEY_SCREEN_HEIGHT_PX";
    }

    @Override
    public String getScreenWidthKey() {
        return "KEY_SCREEN_WIDTH";
    }

    @Override
    public String getScreenWidthPxKey() {
        return "KEY_SCREEN_WIDTH_PX";
    }

    @Override
    public String getSdkVersionKey() {
        return "KEY_SDK_VERSION";
    }

    @Override
    public String getSimCountryKey() {
        return "KEY_SIM_COUNTRY";
    }

    @Override
    public String getTimeZoneKey() {
        return "KEY_TIMEZONE";
    }

    @Override
    public String getAccountIdKey() {
        return "KEY_ACCOUNT_ID";
    }

    @Override
    public String getAdvertisingIdKey() {
        return "KEY_ADVERTISING_ID";
    }

    @Override
    public String getAndroidIdKey() {
        return "KEY_ANDROID_ID";
    }

    @Override
    public String getAutopilotIdKey() {
        return "KEY_AUTOPILOT_ID";
    }

    @Override
    public String getApSegmentKey() {
        return "KEY_AP_SEGMENT";
    }

    /**
     * PrefsStore compares keys against this value to copy the AP uid into ApUidStore on each write
     * and to restore it from there on an empty read.
     */
    @Override
    public String getApUidKey() {
        return "KEY_AP_UID";
    }

    @Override
    public String getAppVersionKey() {
        return "KEY_APP_VERSION";
    }

    @Override
    public String getBundleIdKey() {
        return "KEY_BUNDLE_ID";
    }

    @Override
    public String getCpuCoresKey() {
        return "KEY_CPU_CORES";
    }

    @Override
    public String getCpuMaxFreqKey() {
        return "KEY_CPU_MAX_FREQ";
    }

    @Override
    public String getClientDeviceIdKey() { return "KEY_CLIENT_DEVICE_ID";}

    @Override
    public String getCustomAudienceKey() {
        return "KEY_CUSTOM_USER_PROPERTY";
    }

    private static class StorageKeysHolder {
        /**
         * Suppresses lint's static-field leak warning; StorageKeys declares no fields at all.
         */
        @SuppressLint("StaticFieldLeak")
        static StorageKeys INSTANCE = new StorageKeys();
    }
}
