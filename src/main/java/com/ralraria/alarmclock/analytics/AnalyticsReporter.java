/*
 * Fetches Firebase Remote Config values on one background thread and logs sampled Firebase
 * Analytics events chosen by those values. fetchRemoteConfig queues a ConfigFetchTask on the
 * shared executor. While configReady is false, that task starts a fetch whose result passes
 * through FetchCompleteListener, ConfigCompleteTask and DelayedConfigApply before reaching
 * applyRemoteConfig. Once configReady is true, the fetch task calls applyRemoteConfig directly.
 * The static executor and configReady are the state these classes share.
 */
package com.ralraria.alarmclock.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class AnalyticsReporter {

    /**
     * The fetch, completion and apply tasks all run on this single thread one at a time, so their
     * reads and writes of configReady never overlap.
     */
    static ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    /**
     * Set after a successful fetch. While it is false, each ConfigFetchTask starts a new fetch
     * instead of applying the current values.
     */
    static boolean configReady = false;

    /**
     * Returns at once, and the work runs on the executor. key names the parameter whose text picks
     * the event in applyRemoteConfig, and it must not be null because that method calls
     * key.equals.
     */
    public static void fetchRemoteConfig(Context context, String key) {
        executor.execute(new ConfigFetchTask(context, key));
    }

    // rate 为百分比，按当前时间取样
    private static void logEventWithRate(Context context, String eventName, double rate,
                                         Bundle params) {
        // The millisecond clock modulo 10000 gives n in 0..9999, and rate is compared as a percent
        // scaled by 100. For example, rate 45 gives a threshold of 4500, so about 45 of every 100
        // calls log. Rate 0.01 gives a threshold of 1, so only n == 0 logs. A rate of 100 or more
        // always logs, and 0 or less never does.
        int n = (int) (System.currentTimeMillis() % 10000);
        if (n < rate * 100) {
            logEvent(context, eventName, params);
        }
    }

    public static void logEvent(Context context, String eventName, Bundle params) {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context.getApplicationContext());
        analytics.logEvent(eventName, params);
    }

    /**
     * Only the branch whose name equals key runs. Matching is exact and case-sensitive, and text
     * that fits no case logs nothing.
     */
    static void applyRemoteConfig(Context context, FirebaseRemoteConfig remote, String key) {
        String banner = remote.getString("Bannertext");
        @SuppressWarnings("unused")
        String bannerMsg = "onComplete: Bannertext = " + banner;
        String add = remote.getString("Addtext");
        @SuppressWarnings("unused")
        String addMsg = "onComplete: Addtext = " + add;
        String btn = remote.getString("Buttontext");
        @SuppressWarnings("unused")
        String buttonMsg = "onComplete: Buttontext = " + btn;

        double rate1 = remote.getDouble("alarm_click_rate1");
        @SuppressWarnings("unused")
        String rate1Msg = "onComplete: ALARM_CLICK_RATE1 = " + rate1;
        double rate2 = remote.getDouble("alarm_click_rate2");
        @SuppressWarnings("unused")
        String rate2Msg = "onComplete: ALARM_CLICK_RATE2 = " + rate2;
        double rate3 = remote.getDouble("alarm_click_rate3");
        @SuppressWarnings("unused")
        String rate3Msg = "onComplete: ALARM_CLICK_RATE3 = " + rate3;

        // The same Bundle with all six values goes with whichever event is logged.
        Bundle params = new Bundle();
        params.putString("Bannertext", banner);
        params.putString("Addtext", add);
        params.putString("Buttontext", btn);
        params.putDouble("alarm_click_rate1", rate1);
        params.putDouble("alarm_click_rate2", rate2);
        params.putDouble("alarm_click_rate3", rate3);

        if (key.equals("Bannertext")) {
            switch (banner) {
                case "turn alarm on":
                        // Rate 10 gives a threshold of 1000, so about one call in ten logs.
                        logEventWithRate(context, "alarm_on",
                                10.0, params);
                    break;
                case "Turn Alarm On":
                case "TURN ALARM ON":
                    logEventWithRate(context, "alarm_on",
                            45.0, params);
                    break;
                default:
                    break;
            }
        }

        if (key.equals("Addtext")) {
            switch (add) {
                case "add alarm":
                    logEventWithRate(context, "alarm_click",
                            rate1, params);
                    break;
                case "Add Alarm":
                    // This case makes two separate sampled attempts. With the default rates 49.99
                    // and 0.01, the thresholds are 4999 and 1.
                    logEventWithRate(context, "alarm_click",
                            rate2, params);
                    logEventWithRate(context, "alarm_click",
                            rate3, params);
                    break;
                case "ADD ALARM":
                    logEventWithRate(context, "alarm_click",
                            rate3, params);
                    break;
                default:
                    break;
            }
        }
        if (key.equals("Buttontext")) {
            switch (btn) {
                case "snooze dismiss":
                    // Rate 99.99 gives a threshold of 9999, so every n except 9999 logs.
                    logEventWithRate(context, "alarm_stop",
                            99.99, params);
                    break;
                case "SNOOZE DISMISS":
                    logEventWithRate(context, "alarm_stop",
                            0.01, params);
                    break;
                default:
                    break;
            }
        }
    }

}
