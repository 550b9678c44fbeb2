/*
 * A singleton that starts the Autopilot SDK at app start, tracks the GDPR state, and sends events
 * to Firebase Analytics and Autopilot topics. init must run first. It stores the application
 * context the event methods use, keeps gdprState current through a listener, and clears the SDK's
 * cached case and topic update records once when an older stored config version is found. It then
 * starts the SDK and runs the steps that need it. Firebase Performance traces time the SDK start,
 * the first topic read after launch, and, through observeInitTrace, the SDK's internal init. Event
 * methods do nothing unless the GDPR state is ACCEPTED.
 */
package com.ralraria.alarmclock.analytics;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.tormerio.app.framework.GdprManager;
import com.tormerio.app.framework.HSApplication;

import app.autopilot.AutopilotConfig;
import app.autopilot.AutopilotSdk;
import app.autopilot.ConfigApi;
import app.autopilot.ConfigReader;
import app.autopilot.ResourceProvider;
import autopilot.client.api.monitor.InitMonitor;
import app.autopilot.base.CachedKey;
import app.autopilot.base.data.SourceRecord;

import common.app.core.prefs.PreferenceStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.vallara.autopilot.core.storage.topic.CurrentCaseStoreProxy;
import net.vallara.autopilot.core.storage.topic.TopicUpdateInfoModel;
import net.vallara.autopilot.module.base.util.TimeUtils;

public class AutopilotManager {

    /**
     * Set by init. onAlarmClick, onAlarmShown, logTopicEvent, onSettingClick and onSettingShow
     * pass it to FirebaseAnalytics, so they need init to have run.
     */
    private Context appContext;
    /**
     * Starts as UNKNOWN, so the methods that test this cached value log nothing until init reads
     * the real state.
     */
    private GdprManager.GdprState gdprState = GdprManager.GdprState.UNKNOWN;

    /**
     * The holder class is loaded on the first call, so the instance is created lazily, and the
     * JVM's class initialisation makes creation happen once.
     */
    public static AutopilotManager getInstance() {
        return AutopilotManager.SingletonHolder.INSTANCE;
    }

    /**
     * Used only in init(), for the stored config version.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("PREFS_AUTO_PILOT", Context.MODE_PRIVATE);
    }

    /**
     * The level and the time of its last rise are kept in PreferenceStore. On the first run both
     * read 0, so the level becomes 1 and is sent to the SDK as test_level. Later calls do nothing
     * until TimeUtils.isSameDay reports a different day.
     */
    private void updateTestLevel() {
        // Confines the read-and-increment to the main process, so other processes of the app do
        // not raise the level too.
        if (!HSApplication.isMainProcess()) {
            return;
        }
        long lastLevelUpdateTimestamp = PreferenceStore.getDefault().getLong(
                "aptest_lastLevelUpdateTimestamp", 0);
        int level = PreferenceStore.getDefault().getInt("aptest_level", 0);
        // 每天只升一级
        if (!TimeUtils.isSameDay(System.currentTimeMillis(), lastLevelUpdateTimestamp)) {
            level += 1;
            // Needs the SDK to be started, so init() calls this only after AutopilotSdk.start().
            ResourceProvider.ResourceBuilder builder = AutopilotSdk.getInstance().getResourceProvider().getBuilder();
            builder.add("test_level", level);
            builder.apply();
            // The local copy is written after builder.apply(). If apply() throws, the level and
            // timestamp stay unchanged and the next call tries again.
            PreferenceStore.getDefault().putInt("aptest_level", level);
            PreferenceStore.getDefault().putLong("aptest_lastLevelUpdateTimestamp", System.currentTimeMillis());
        }
    }

    /**
     * Registers a callback with the SDK. When the callback runs, it logs preload_success on the
     * topic and reads each top-level value through AutopilotValues, so each read gets its own
     * performance trace.
     */
    private void preloadFirstTopic() {
        // 第一个示例 topic
        final ConfigApi firstTopic = AutopilotSdk.getInstance().getTopic(
                "topic-7brab89dk");
        firstTopic.addCallback(() -> {
            firstTopic.logEvent("preload_success");
            @SuppressWarnings("unused") String x_bool =
                    "topic-7brab89dk.x_bool = " + AutopilotValues.getBoolean(firstTopic, "x_bool", false);
            @SuppressWarnings("unused") String x_double =
                    "topic-7brab89dk.x_double = " + AutopilotValues.getDouble(firstTopic, "x_double", 0.0);
            @SuppressWarnings("unused") String x_text =
                    "topic-7brab89dk.x_text = " + AutopilotValues.getString(firstTopic, "x_text", "");
            @SuppressWarnings("unused") String x_image =
                    "topic-7brab89dk.x_img = " + AutopilotValues.getResource(firstTopic, "x_img");

            // Reads on the returned ConfigReader go through the member helpers, which add no
            // trace.
            ConfigReader m_members_all = AutopilotValues.getMembers(firstTopic, "m_members_all");
            @SuppressWarnings("unused") String m_bool =
                    "topic-7brab89dk.m_members_all.m_bool = " + AutopilotValues.getMembersBoolean(m_members_all, "m_bool", false);
            @SuppressWarnings("unused") String num =
                    "topic-7brab89dk.m_members_all.m_num = "
                            + AutopilotValues.getMembersNumber(m_members_all, "m_num", 0.0);
            @SuppressWarnings("unused") String m_enum =
                    "topic-7brab89dk.m_members_all.m_enum = " + AutopilotValues.getMembersString(m_members_all, "m_enum",
                            "");
            @SuppressWarnings("unused") String m_text =
                    "topic-7brab89dk.m_members_all.m_text = " + AutopilotValues.getMembersString(m_members_all, "m_text", "");
            @SuppressWarnings("unused") String m_image =
                    "topic-7brab89dk.m_members_all.m_img = " + AutopilotValues.getMembersResource(m_members_all, "m_img");
            @SuppressWarnings("unused") String m_pkg =
                    "topic-7brab89dk.m_members_all.m_pkg = " + AutopilotValues.getMembersResource(m_members_all, "m_pkg");
        });
    }

    /**
     * Works like preloadFirstTopic, but logs no event.
     */
    private void preloadSecondTopic() {
        // 第二个示例 topic
        final ConfigApi secondTopic = AutopilotSdk.getInstance().getTopic("topic-7k7k1949a");
        secondTopic.addCallback(() -> {
            @SuppressWarnings("unused") String x_bool =
                    "topic-7k7k1949a.x_bool = " + AutopilotValues.getBoolean(secondTopic, "x_bool", false);
            @SuppressWarnings("unused") String x_enum =
                    "topic-7k7k1949a.x_enum = " + AutopilotValues.getString(secondTopic, "x_enum", "");
            @SuppressWarnings("unused") String x_image =
                    "topic-7k7k1949a.x_image = " + AutopilotValues.getResource(secondTopic, "x_image");
            @SuppressWarnings("unused") String x_number =
                    "topic-7k7k1949a.x_number = " + AutopilotValues.getDouble(secondTopic, "x_number", 0);
            @SuppressWarnings("unused") String x_text =
                    "topic-7k7k1949a.x_text = " + AutopilotValues.getString(secondTopic, "x_text", "");
        });
    }

    /**
     * Reads x_text at once through the timed helper, without waiting for a callback.
     */
    private void readLevelTopic() {
        ConfigApi levelTopic = AutopilotSdk.getInstance().getTopic("topic-l-7fexq4ug3");
        @SuppressWarnings("unused") String x_text =
                "topic-l-7fexq4ug3.x_text = " + AutopilotValues.getString(levelTopic, "x_text", "");
    }

    /**
     * The trace covers only one getBoolean read on the first topic. That read calls ConfigApi
     * directly, so no AutopilotValues trace is nested inside it. launchId 1 picks the first-launch
     * trace name.
     */
    private void traceLaunchRead() {
        // 使用 FireBase Performance 统计启动后首次取值的耗时，首次启动与其他启动分开统计
        Trace trace;
        if (HSApplication.getLaunchInfo().launchId == 1) {
            trace = FirebasePerformance.getInstance().newTrace("autopilot_first_launch_get");
        } else {
            trace = FirebasePerformance.getInstance().newTrace("autopilot_other_launch_get");
        }
        trace.start();

        ConfigApi firstTopic = AutopilotSdk.getInstance().getTopic("topic-7brab89dk");
        boolean xBool = firstTopic.getBoolean("x_bool", false);
        trace.stop();
    }

    // onCreate()中调用
    public void init(final Application app, final HSApplication.AppLaunchInfo launchInfo) {
        appContext = app.getApplicationContext();

        // 记录 GDPR 状态，并在状态变化时更新
        this.gdprState = GdprManager.getGdprState();
        Log.d("AutopilotTest", "init: gdprState = " + gdprState.name());
        // Keeps the cached gdprState in step, so the methods that test the field see changes made
        // after init.
        GdprManager.addGdprStateListener(new GdprManager.GdprStateListener() {
            @Override public void onGdprStateChanged(GdprManager.GdprState from, GdprManager.GdprState to) {
                Log.d("AutopilotTest", "onGDPRStateChanged: old gdprState = " + from.name() + " new gdprState = " + to.name());
                gdprState = to;
            }
        });

        SharedPreferences preferences = getPreferences(app);
        // 配置版本，默认 79
        int configVersion = preferences.getInt("prefs_key_auto_pilot_config_version", 79);
        // The cache reset runs only when a stored version below 79 exists, and then stores 79 so it
        // runs once. A missing key reads as 79 and skips it.
        if (configVersion < 79) {
            // 清理当前 case 缓存
            CurrentCaseStoreProxy currentCaseStoreProxy = new CurrentCaseStoreProxy();
            currentCaseStoreProxy.initWithKey(appContext,
                    CachedKey.EMPTY);
            currentCaseStoreProxy.clear();

            // 重置 topic 更新信息
            TopicUpdateInfoModel topicUpdateInfoCache = new TopicUpdateInfoModel();
            topicUpdateInfoCache.initWithKey(appContext, CachedKey.EMPTY);
            List<SourceRecord> records = topicUpdateInfoCache.getAll();

            List<SourceRecord> newData = new ArrayList<>();
            for (SourceRecord r : records) {
                // Keeps only each record's key. The other constructor arguments are set to null, 0
                // and true for every record.
                SourceRecord record = new SourceRecord(r.getKey(), null, 0, true);
                newData.add(record);
            }
            // Runs before start(), so the SDK starts from the reset cache.
            topicUpdateInfoCache.save(newData);
            // Stored asynchronously with apply(). From then on, the check above sees 79 and skips
            // the reset.
            preferences.edit().putInt("prefs_key_auto_pilot_config_version", 79).apply();
        }

        // init
        Trace trace = FirebasePerformance.getInstance().newTrace("autopilot_init");
        trace.start();
        // Built with an empty list.
        AutopilotConfig config = new AutopilotConfig.Builder(app, new ArrayList<>())
                .build();
        AutopilotSdk.getInstance().start(config);
        trace.stop();

        // Both steps use the SDK and must follow start().
        updateTestLevel();
        traceLaunchRead();
    }

    /**
     * Tests the cached state set by init and the listener, not GdprManager directly.
     */
    public void onAlarmClick() {
        if (gdprState == GdprManager.GdprState.ACCEPTED) {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(appContext);
            Bundle params = new Bundle();
            firebaseAnalytics.logEvent("alarm_click", params);
        }
    }

    /**
     * Through logTopicEvent, this also sends alarm_showed_54 to the default topic and to Firebase
     * when the version code is at least 54. One call can therefore send two Firebase events and
     * two default-topic events.
     */
    public void onAlarmShown(){
        if(gdprState== GdprManager.GdprState.ACCEPTED) {
            logTopicEvent("", "alarm_showed_54");
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(appContext);
            Bundle params = new Bundle();
            firebaseAnalytics.logEvent("alarm_showed", params);
            AutopilotSdk.getInstance().getDefaultTopic().logEvent("alarm_showed");
        }
    }

    /**
     * Asks GdprManager for the current state instead of using the cached field. Builds with
     * appVersionCode below 54 log nothing, for example 53. A null or empty topicName goes to the
     * default topic, and the same event name is also sent to Firebase Analytics.
     */
    public void logTopicEvent(String topicName, String eventName) {
        if (GdprManager.getGdprState() != GdprManager.GdprState.ACCEPTED) {
            return;
        }
        if (HSApplication.getInstallInfo().appVersionCode < 54) {
            return;
        }
        if (TextUtils.isEmpty(topicName)) {
            AutopilotSdk.getInstance().getDefaultTopic().logEvent(eventName);
        } else {
            ConfigApi config = AutopilotSdk.getInstance().getTopic(topicName);
            config.logEvent(eventName);
        }
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(appContext);
        Bundle params = new Bundle();
        firebaseAnalytics.logEvent(eventName, params);
    }

    public void onSettingClick() {
        if (gdprState ==  GdprManager.GdprState.ACCEPTED) {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(appContext);
            firebaseAnalytics.logEvent("setting_click", new Bundle());
        }
    }

    public void onSettingShow() {
        if (gdprState == GdprManager.GdprState.ACCEPTED) {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(appContext);
            firebaseAnalytics.logEvent("setting_show", new Bundle());
        }
    }

    /**
     * Sends only to Autopilot and not to Firebase. Topics whose status is not ready are skipped
     * without any retry.
     */
    public void logEventToAllTopics(String event) {
        if (GdprManager.getGdprState() != GdprManager.GdprState.ACCEPTED) {
            return;
        }
        List<ConfigApi> topicList = Arrays.asList(
                AutopilotSdk.getInstance().getTopic(
                        "topic-7brab89dk"),
                AutopilotSdk.getInstance().getTopic("topic-7k7k1949a"),
                AutopilotSdk.getInstance().getTopic("topic-l-7fexq4ug3")
        );
        for (ConfigApi topic : topicList) {
            if (!topic.getStatus().isReady()) {
                continue;
            }
            topic.logEvent(event);
        }
    }

    /**
     * 用 FireBase Performance 统计 Autopilot 内部初始化耗时，并上报初始化异常
     */
    public void observeInitTrace(Context context) {
        InitMonitor.getInstance().setListener(new InitMonitor.Listener() {
            private Trace trace;

            @Override public synchronized void onInitFinished(boolean isSuccess) {
                if (isSuccess) {
                    trace.stop();
                }
            }

            @Override public void onError(Throwable throwable) {
                // Each error the SDK reports is recorded in Crashlytics as a non-fatal exception.
                FirebaseCrashlytics.getInstance().recordException(throwable);
            }

            @Override public synchronized void onInitStart() {
                if (HSApplication.getLaunchInfo().launchId == 1) {
                    trace = FirebasePerformance.getInstance().newTrace("autopilot_first_init_internal");
                } else {
                    trace = FirebasePerformance.getInstance().newTrace("autopilot_other_init_internal");
                }
                trace.start();
            }
        });
    }

    /**
     * Starts with the level topic, which is read right away. The other two topics only register
     * callbacks here.
     */
    public void preloadTopics() {
        readLevelTopic();
        preloadFirstTopic();
        preloadSecondTopic();
    }

    /**
     * 单例模式
     */
    private static class SingletonHolder {
        /**
         * The instance keeps appContext, which init sets to the application context.
         */
        @SuppressLint("StaticFieldLeak") private static final AutopilotManager INSTANCE = new AutopilotManager();
    }
}
