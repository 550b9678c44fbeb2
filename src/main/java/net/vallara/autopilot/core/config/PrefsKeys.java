/*
 * Names the keys for the PrefsKeyTypes getters, each returning a fixed string literal with no
 * state kept. Most use a prefs_key_ prefix in snake case, but getNewInitialUserKey,
 * getEventSampleRatioKey and getGdprConsentStatusKey return names in other styles, so the names
 * cannot be rebuilt from the getter names by one rule. Renaming any literal changes the key a
 * value is looked up under, and anything saved under the old string is no longer found through
 * that getter.
 */
package net.vallara.autopilot.core.config;

import app.engine.sdk.base.storage.task.PrefsKeyTypes;

/**
 * Unlike ParamNames and StorageKeys, this class has no private constructor or getInstance, so
 * callers create their own instances; all instances return identical strings.
 */
public final class PrefsKeys extends PrefsKeyTypes {

    @Override
    public String getHasUserRequestRefreshConfigKey() {
        return "prefs_key_has_user_request_refresh_config";
    }

    @Override
    public String getHasUserRequestRefreshConfigVersionKey() {
        return "prefs_key_has_user_request_refresh_config_version";
    }

    /**
     * This name is upper case with a KEY_ prefix, the StorageKeys style, rather than the
     * prefs_key_ prefix its neighbours use.
     */
    @Override
    public String getNewInitialUserKey() {
        return "KEY_NEW_INITIAL_USER";
    }

    @Override
    public String getLastAppVersionKey() {
        return "prefs_key_last_app_version";
    }

    @Override
    public String getLastAppVersionCodeKey() {
        return "prefs_key_last_app_version_code";
    }

    @Override
    public String getIsolatedSdkVersionOfLastLaunchKey() {
        return "prefs_key_isolated_sdk_version_of_last_launch";
    }

    @Override
    public String getLastRequestTimestampKey() {
        return "prefs_key_last_request_timestamp";
    }

    @Override
    public String getLastServerSideUserPropertyKey() {
        return "prefs_key_last_server_side_user_property";
    }

    @Override
    public String getHasLogActiveTodayKey() {
        return "prefs_key_has_log_active_today";
    }

    @Override
    public String getLoginAccountsKey() {
        return "prefs_key_login_accounts";
    }

    @Override
    public String getEventsSampleStatusKey() {
        return "prefs_key_events_sample_status";
    }

    @Override
    public String getServerTimeOffsetKey() {
        return "prefs_key_server_time_offset";
    }

    @Override
    public String getSharedLastAppVersionKey() {
        return "prefs_key_shared_last_app_version";
    }

    @Override
    public String getAutoPilotConfigVersionKey() {
        return "prefs_key_auto_pilot_config_version";
    }

    /**
     * Last-launch, first-launch and isolated last-launch SDK versions each get a distinct key, so
     * each value is kept separately rather than one overwriting another.
     */
    @Override
    public String getSdkVersionOfLastLaunchKey() {
        return  "prefs_key_sdk_version_of_last_launch";
    }

    /**
     * Timer, connectivity-change and custom-audience-change intervals use three separate keys, so
     * each interval is read and written on its own.
     */
    @Override
    public String getTimerGetIntervalKey() {
        return  "prefs_key_timer_get_interval";
    }

    @Override
    public String getConnectivityStatusChangedGetIntervalKey() {
        return  "prefs_key_connectivity_status_changed_get_interval";
    }

    @Override
    public String getCustomAudienceChangedGetIntervalKey() {
        return  "prefs_key_custom_audience_changed_get_interval";
    }

    @Override
    public String getCustomUserPropertyMetasKey() {
        return "prefs_key_custom_user_property_metas";
    }

    @Override
    public String getEventSampleRatioKey() {
        return  "EventSampleRatio";
    }

    @Override
    public String getCacheFakeMainAppCloseKey() {
        return "prefs_key_cache_fake_main_app_close";
    }

    @Override
    public String getFirstGrantGdprTimeKey() {
        return "prefs_key_first_grant_gdpr_time";
    }

    @Override
    public String getSdkVersionOfFirstLaunchKey() {
        return "prefs_key_sdk_version_of_first_launch";
    }

    @Override
    public String getInstallDayTimeKey() {
        return "prefs_key_install_day_time";
    }

    @Override
    public String getFirstLoginAppVersionKey() {
        return "prefs_key_first_login_app_version";
    }

    @Override
    public String getFirstLoginAppVersionCodeKey() {
        return "prefs_key_first_login_app_version_code";
    }

    @Override
    public String getFirstLoginTimestampKey() {
        return "prefs_key_first_login_timestamp";
    }

    @Override
    public String getGdprConsentStatusKey() {
        return "KEY_GDPR_CONSENT_STATUS";
    }
}
