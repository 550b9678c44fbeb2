/*
 * Runs on the AnalyticsReporter executor. If configReady is true, it applies the current Remote
 * Config values for key right away and stops. Otherwise it sets default settings and in-app
 * defaults, then starts a fetch whose completion goes to FetchCompleteListener.
 */
package com.ralraria.alarmclock.analytics;

import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取配置
 */
final class ConfigFetchTask implements Runnable {

    final Context context;
    final String key;

    ConfigFetchTask(Context context, String key) {
        this.context = context;
        this.key = key;
    }

    @Override
    public void run() {
        // Get Remote Config instance.
        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        if (AnalyticsReporter.configReady) {
            AnalyticsReporter.applyRemoteConfig(context, firebaseRemoteConfig, key);
            return;
        }

        FirebaseRemoteConfigSettings remoteConfigSettings = new FirebaseRemoteConfigSettings.Builder().build();
        firebaseRemoteConfig.setConfigSettingsAsync(remoteConfigSettings);

        // Used when no fetched value exists. Each text default matches the first case of its
        // switch in applyRemoteConfig. For example, Addtext "add alarm" logs alarm_click at rate1
        // 50, which gives a threshold of 5000.
        Map<String, Object> defaultConfigMap = new HashMap<>();
        defaultConfigMap.put("Bannertext", "turn alarm on");
        defaultConfigMap.put("Addtext", "add alarm");
        defaultConfigMap.put("Buttontext", "snooze dismiss");
        defaultConfigMap.put("alarm_click_rate1", 50.00d);
        defaultConfigMap.put("alarm_click_rate2", 49.99d);
        defaultConfigMap.put("alarm_click_rate3", 0.01d);
        firebaseRemoteConfig.setDefaultsAsync(defaultConfigMap);

        long cacheExpiration = 3600; // 1 hour in seconds.

        // The listener keeps this task so its context and key reach applyRemoteConfig after the
        // fetch.
        FetchCompleteListener onCompleteListener
                = new FetchCompleteListener(this, firebaseRemoteConfig);
        // Cached parameter values older than cacheExpiration seconds are fetched again
        // from the Remote Config service.
        firebaseRemoteConfig.fetch(cacheExpiration).addOnCompleteListener(onCompleteListener);
    }
}
