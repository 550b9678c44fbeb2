/*
 * Forwards each ConfigKeyTypes key getter to the StorageKeys singleton, so an instance of this
 * class returns exactly the StorageKeys names. Unlike StorageKeys it has an implicit public
 * constructor and can be created freely. It holds no state, and every call looks the singleton up
 * afresh through getInstance. Each getter names its StorageKeys counterpart directly, so values
 * change only when StorageKeys changes.
 */
package net.vallara.autopilot.core.config;

import app.engine.task.ConfigKeyTypes;

/**
 * Final and stateless, so any number of instances behave identically.
 */
public final class StorageKeysProxy extends ConfigKeyTypes {


    @Override
    public String getCustomerUserIdKey() {
        // Each forwarder calls StorageKeys.getInstance on every call instead of caching the
        // result, which costs little because the holder initializes only once.
        return StorageKeys.getInstance().getCustomerUserIdKey();
    }

    @Override
    public String getCustomerUserIdV2Key() {
        return StorageKeys.getInstance().getCustomerUserIdV2Key();
    }

    @Override
    public String getDeviceBrandKey() {
        return StorageKeys.getInstance().getDeviceBrandKey();
    }

    @Override
    public String getDeviceIdKey() {
        return StorageKeys.getInstance().getDeviceIdKey();
    }

    @Override
    public String getDeviceModelKey() {
        return StorageKeys.getInstance().getDeviceModelKey();
    }

    @Override
    public String getDeviceTypeKey() {
        return StorageKeys.getInstance().getDeviceTypeKey();
    }

    @Override
    public String getDownloadChannelKey() {
        return StorageKeys.getInstance().getDownloadChannelKey();
    }

    @Override
    public String getFontSizeKey() {
        return StorageKeys.getInstance().getFontSizeKey();
    }

    @Override
    public String getSampleDataKey() {
        return StorageKeys.getInstance().getSampleDataKey();
    }

    @Override
    public String getImeiKey() {
        // Returns KEY_IMEI, the one key under which PrefsStore reads and writes IMEI data.
        return StorageKeys.getInstance().getImeiKey();
    }

    @Override
    public String getInstallAppVersionKey() {
        return StorageKeys.getInstance().getInstallAppVersionKey();
    }

    @Override
    public String getUpgradeFromNoApKey() {
        // Forwards the long KEY_IS_UPGRADE_FROM_APP_VERSION_WITH_OUT_AUTOPILOT name, which
        // ParamNames spells upgrade_from_no_ap.
        return StorageKeys.getInstance().getUpgradeFromNoApKey();
    }

    @Override
    public String getJsonIdKey() {
        return StorageKeys.getInstance().getJsonIdKey();
    }

    @Override
    public String getLanguageKey() {
        return StorageKeys.getInstance().getLanguageKey();
    }

    @Override
    public String getLocaleKey() {
        return StorageKeys.getInstance().getLocaleKey();
    }

    @Override
    public String getMemSizeKey() {
        return StorageKeys.getInstance().getMemSizeKey();
    }

    @Override
    public String getOaidKey() {
        return StorageKeys.getInstance().getOaidKey();
    }

    @Override
    public String getOsVersionKey() {
        return StorageKeys.getInstance().getOsVersionKey();
    }

    @Override
    public String getPlatformKey() {
        return StorageKeys.getInstance().getPlatformKey();
    }

    @Override
    public String getSampleRandomKey() {
        // Forwards a prefs_key_ style name, one of the two StorageKeys getters without the KEY_
        // prefix.
        return StorageKeys.getInstance().getSampleRandomKey();
    }

    @Override
    public String getScreenHeightKey() {
        // Forwards the dp-size name KEY_SCREEN_HEIGHT; the px variant has its own getter and key.
        return StorageKeys.getInstance().getScreenHeightKey();
    }

    @Override
    public String getScreenHeightPxKey() {
        return StorageKeys.getInstance().getScreenHeightPxKey();
    }

    @Override
    public String getScreenWidthKey() {
        return StorageKeys.getInstance().getScreenWidthKey();
    }

    @Override
    public String getScreenWidthPxKey() {
        return StorageKeys.getInstance().getScreenWidthPxKey();
    }

    @Override
    public String getSdkVersionKey() {
        return StorageKeys.getInstance().getSdkVersionKey();
    }

    @Override
    public String getSimCountryKey() {
        return StorageKeys.getInstance().getSimCountryKey();
    }

    @Override
    public String getTimeZoneKey() {
        return StorageKeys.getInstance().getTimeZoneKey();
    }

    @Override
    public String getAccountIdKey() {
        return StorageKeys.getInstance().getAccountIdKey();
    }

    @Override
    public String getAdvertisingIdKey() {
        return StorageKeys.getInstance().getAdvertisingIdKey();
    }

    @Override
    public String getAndroidIdKey() {
        return StorageKeys.getInstance().getAndroidIdKey();
    }

    @Override
    public String getAutopilotIdKey() {
        return StorageKeys.getInstance().getAutopilotIdKey();
    }

    @Override
    public String getApSegmentKey() {
        return StorageKeys.getInstance().getApSegmentKey();
    }

    @Override
    public String getApUidKey() {
        // Returns KEY_AP_UID; PrefsStore compares keys against StorageKeys directly, so this proxy
        // and that comparison always agree.
        return StorageKeys.getInstance().getApUidKey();
    }

    @Override
    public String getAppVersionKey() {
        return StorageKeys.getInstance().getAppVersionKey();
    }

    @Override
    public String getBundleIdKey() {
        return StorageKeys.getInstance().getBundleIdKey();
    }

    @Override
    public String getCpuCoresKey() {
        return StorageKeys.getInstance().getCpuCoresKey();
    }

    @Override
    public String getCpuMaxFreqKey() {
        return StorageKeys.getInstance().getCpuMaxFreqKey();
    }

    @Override
    public String getClientDeviceIdKey() { return StorageKeys.getInstance().getClientDeviceIdKey();}

    @Override
    public String getCustomAudienceKey() {
        // Returns the storage name KEY_CUSTOM_USER_PROPERTY, not ParamNames' custom_audience.
        return StorageKeys.getInstance().getCustomAudienceKey();
    }

}
