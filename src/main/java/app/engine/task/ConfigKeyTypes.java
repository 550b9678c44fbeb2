/*
 * Abstract module that names each client option through one abstract getter per option, and a
 * subclass supplies the actual strings. The concrete methods at the end are aliases that some
 * readers use. Each alias forwards to one of those getters, so changing a getter's result changes
 * every alias that reads it.
 */
package app.engine.task;

import app.autopilot.base.SimpleModule;

/**
 * The names of the client options: the keys they are stored under (StorageKeys) and the
 * parameter names they are sent with (ParamNames).
 */
public abstract class ConfigKeyTypes extends SimpleModule {

    /**
     * Each getter returns the name one option is stored or sent under; none of them has a body
     * here.
     */
    public abstract String getCustomerUserIdKey();

    public abstract String getCustomerUserIdV2Key();

    public abstract String getDeviceBrandKey();

    public abstract String getDeviceIdKey();

    public abstract String getDeviceModelKey();

    public abstract String getDeviceTypeKey();

    public abstract String getDownloadChannelKey();

    public abstract String getFontSizeKey();

    public abstract String getSampleDataKey();

    public abstract String getImeiKey();

    public abstract String getInstallAppVersionKey();

    public abstract String getUpgradeFromNoApKey();

    public abstract String getJsonIdKey();

    public abstract String getLanguageKey();

    public abstract String getLocaleKey();

    public abstract String getMemSizeKey();

    public abstract String getOaidKey();

    public abstract String getOsVersionKey();

    public abstract String getPlatformKey();

    public abstract String getSampleRandomKey();

    public abstract String getScreenHeightKey();

    public abstract String getScreenHeightPxKey();

    public abstract String getScreenWidthKey();

    public abstract String getScreenWidthPxKey();

    public abstract String getSdkVersionKey();

    public abstract String getSimCountryKey();

    public abstract String getTimeZoneKey();

    public abstract String getAccountIdKey();

    public abstract String getAdvertisingIdKey();

    public abstract String getAndroidIdKey();

    public abstract String getAutopilotIdKey();

    public abstract String getApSegmentKey();

    public abstract String getApUidKey();

    public abstract String getAppVersionKey();

    public abstract String getBundleIdKey();

    public abstract String getCpuCoresKey();

    public abstract String getCpuMaxFreqKey();

    public abstract String getClientDeviceIdKey();

    public abstract String getCustomAudienceKey();

    /**
     * The option keys that OptionsStore's typed getters read.
     */
    public String screenWidthPxKey() {
        return getScreenWidthPxKey();
    }

    public String screenHeightPxKey() {
        return getScreenHeightPxKey();
    }

    public String screenWidthDpKey() {
        // The dp width is read under the plain screen width key, while the px width has its own
        // key.
        return getScreenWidthKey();
    }

    public String screenHeightDpKey() {
        return getScreenHeightKey();
    }

    public String channelInfoKey() {
        // Channel info is read under the IMEI option key, not under a key of its own.
        return getImeiKey();
    }

    /**
     * The ids an event upload sends besides the device id (UploadRequestParams): the JSON uid, the
     * autopilot id (an integer) and the ap uid.
     */
    public String uploadJsonIdKey() {
        return getJsonIdKey();
    }

    public String uploadAutopilotIdKey() {
        return getAutopilotIdKey();
    }

    public String uploadApUidKey() {
        return getApUidKey();
    }
}
