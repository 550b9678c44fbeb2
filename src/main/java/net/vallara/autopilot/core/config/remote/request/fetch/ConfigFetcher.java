/*
 * Fetches remote config, applies each response to the caches and stores, and keeps a 30-second
 * retry timer running while a response lacks requested items. fetch checks the policy, session
 * state and per-reason throttles, then hands the request to each FetchHandler, which calls back
 * onConfigFetched. That callback first applies the response and then decides whether to cancel or
 * schedule the retry. The timer re-enters fetch with the RETRY_TIMER reason once the stored expire
 * time has passed on a factorial back-off schedule.
 */
package net.vallara.autopilot.core.config.remote.request.fetch;

import android.text.TextUtils;

import app.autopilot.base.data.ProviderType;
import f.a.a.m.n.config.Experiment;
import f.a.a.m.n.config.KeyValuePair;
import app.engine.model.OptionsStore;
import app.engine.model.StringKey;
import f.a.a.m.n.placement.Placement;
import app.engine.task.ConfigKeyTypes;
import app.engine.task.ModelTask;
import app.util.Logger;
import app.util.TaskScheduler;
import net.vallara.autopilot.core.def.event.builder.ActionBuilder;
import net.vallara.autopilot.core.def.event.builder.ActionBuilderBase;
import net.vallara.autopilot.module.base.api.component.event.EventTracker;
import net.vallara.autopilot.module.base.api.component.rule.ResultListener;
import net.vallara.autopilot.module.base.api.component.rule.RuleFactory;
import net.vallara.autopilot.module.base.api.component.rule.response.RuleResponse;
import net.vallara.autopilot.module.base.api.component.store.ConfigStore;
import net.vallara.autopilot.module.base.model.ModuleConfig;
import net.vallara.autopilot.module.base.stats.IntCounterSource;
import net.vallara.autopilot.module.base.playback.PlaybackState;
import net.vallara.autopilot.module.base.player.SessionController;
import net.vallara.autopilot.module.base.util.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigFetcher implements ConfigListener {
    /**
     * The constructor adds a single handler, so each fetch and stop reaches that one FetchHandler.
     */
    private final List<FetchHandler> fetchers = new ArrayList<>();
    private final ResultListener cacheStore;
    private final ConfigHandler configHandler;
    private final ActionBuilderBase settingsStore;
    private final IntCounterSource policy;
    private final EventTracker statistics;
    private final SessionController session;
    private final ConfigStore configStore;
    private final ModuleConfig launchInfo;
    private final ConfigKeyTypes deviceInfo;

    /**
     * Both start at 0, so the first AFTER_FAILURE and the first AFTER_SUCCESS request always pass
     * their throttle in canFetch.
     */
    private long lastFetchTime;
    private long lastRetryTime;

    /**
     * Non-null only while a repeating retry is scheduled; scheduleRetry and cancelRetry use it to
     * keep at most one retry task alive.
     */
    private Runnable fetchTask;

    public ConfigFetcher(ResultListener resultListener, ConfigHandlerImpl handler, EventTracker tracker,
                         ActionBuilderBase settings, IntCounterSource policy, ModelTask modelTask,
                         SessionController session, ConfigStore store, ModuleConfig moduleConfigStore,
                         PlaybackState playbackState, ConfigKeyTypes info) {
        this.cacheStore = resultListener;
        this.configHandler = handler;
        this.settingsStore = settings;
        this.policy = policy;
        this.statistics = tracker;
        this.session = session;
        this.configStore = store;
        this.launchInfo = moduleConfigStore;
        this.deviceInfo = info;
        this.fetchers.add(new FetchHandler(handler, this, modelTask, playbackState, store));
    }

    @Override
    public void onConfigFetched(PushDispatcher config, Experiment data) {
        // Applying first means the update time and configs are written before the retry decision
        // reads them.
        applyResponse(config, data);
        handleFetchResult(config, data);
    }

    /**
     * Clearing the field lets a later scheduleRetry create a fresh timer.
     */
    public void cancelRetry() {
        if (fetchTask != null) {
            TaskScheduler.cancel(fetchTask);
            fetchTask = null;
        }
    }

    public void stop() {
        for (FetchHandler fetchHandler : fetchers) {
            fetchHandler.stop();
        }
        // Cancelling after the handlers stop means no retry fetch restarts them.
        cancelRetry();
    }

    public void fetch(ProviderType providerType) {
        Logger.debug("AP_Sdk_Network_Fetch", "Try to fetch remote config, requestReason = '%s'", providerType.getName());
        if (!canFetch(providerType)) {
            Logger.debug("AP_Sdk_Network_Fetch", "Fetch failed, requestReason = '%s' is not meet request condition!", providerType.getName());
            return;
        }
        for (FetchHandler fetchHandler : fetchers) {
            fetchHandler.requestFetch(providerType);
        }
    }

    /**
     * 分析数据返回情况，判断是否需要定时重试
     */
    private void handleFetchResult(PushDispatcher requestInfo, Experiment result) {
        Long firstLaunchTime = launchInfo.getUpdateTime();
        if (firstLaunchTime == null) {
            Logger.wtf("FirstLaunchTime should not be null");
            return;
        }

        // When the time is not yet due, neither branch runs, so an existing retry timer is left as
        // it is.
        if (!TimeUtil.isDue(System.currentTimeMillis(), firstLaunchTime)) {
            return;
        }

        // A complete response stops the timer; a partial or null response starts it, or leaves an
        // existing one running.
        if (containsAllItems(requestInfo, result)) {
            cancelRetry();
        } else {
            scheduleRetry();
        }
    }

    /**
     * 检车返回数据中是否包含所有的请求条目
     */
    private boolean containsAllItems(PushDispatcher requestInfo, Experiment result) {
        Set<String> keys = new HashSet<>();

        // A null result leaves the key set empty, so the check fails unless the request had no
        // items.
        if (result != null) {
            for (Placement config : result.getPlacements()) {
                keys.add(config.getKey());
            }
        }

        // Missing keys are checked one at a time and the first one ends the check, so duplicate
        // request keys need no extra handling.
        for (KeyValuePair keyValuePair : requestInfo.getRequestItems()) {
            if (!keys.contains(keyValuePair.getKey())) {
                return false;
            }
        }

        return true;
    }

    private boolean canFetch(ProviderType providerType) {
        // Without this policy value no reason can fetch, not even the retry timer.
        if (launchInfo.getPolicy() != StringKey.KEY_SECOND) {
            return false;
        }

        // While not active, only the retry timer may fetch.
        if ((!session.isActive()) && providerType != ProviderType.RETRY_TIMER) {
            return false;
        }

        // The counts act as seconds. For example, a failure count of 5 blocks another
        // AFTER_FAILURE fetch until 5000 ms after the last one.
        if (providerType == ProviderType.AFTER_FAILURE) {
            long elapse = System.currentTimeMillis() - lastFetchTime;
            if (elapse < 1000L * policy.getFailureCount()) {
                return false;
            }
            // The stamp is set only when a fetch is allowed, so rejected attempts do not push the
            // window back.
            lastFetchTime =  System.currentTimeMillis();
        } else if (providerType == ProviderType.AFTER_SUCCESS) {
            long elapse = System.currentTimeMillis() - lastRetryTime;
            if (elapse < 1000L * policy.getSuccessCount()) {
                return false;
            }
            lastRetryTime =  System.currentTimeMillis();
        }
        return true;
    }

    private boolean isExpired(long stamp, Long timeStamp) {
        // A missing or zero expire time counts as expired, so the timer fetches at once.
        if (timeStamp == null || timeStamp == 0L) {
            return true;
        }
        long expireTime = computeExpireTime(stamp, timeStamp);
        return System.currentTimeMillis() > expireTime;
    }

    /**
     * 以30秒乘阶乘递增的间隔推进，返回第一个晚于expireTime的时间点
     */
    private long computeExpireTime(long firstLaunchTime, long expireTime) {
        // For example, a start of 0 and an expire time of 100000 step by 30000, 30000 and then
        // 60000 ms, and 120000 is returned as the first point past the expire time.
        int index = 1;
        while (firstLaunchTime <= expireTime) {
            firstLaunchTime += (factorial(index - 1) * 1000L * 30);
            index++;
        }
        return firstLaunchTime;
    }

    private void applyResponse(PushDispatcher requestInfo, Experiment result) {
        // A null result writes nothing, but handleFetchResult still runs and schedules a retry.
        if (result == null) {
            return;
        }
        Boolean serviceEnable = configStore.isEnabled();
        // An unset flag counts as enabled.
        if (serviceEnable == null) {
            serviceEnable = true;
        }

        // Rule items reach the cache and handler before the launch info and the targeting result
        // are updated.
        saveConfigs(requestInfo, result);

        Long firstTime = result.getTimestamp();
        ModuleConfig.Builder builder = launchInfo.toBuilder();
        if (firstTime != null) {
            // The value stored is the current time minus the server timestamp, and
            // handleFetchResult and the retry task read it back as the update time.
            long time = System.currentTimeMillis() - firstTime;
            builder.setUpdateTime(time);
        }
        String kind = result.getKind();
        if (!TextUtils.isEmpty(kind)) {
            builder.setKind(kind);
        }
        String url = result.getUrl();
        if (!TextUtils.isEmpty(url)) {
            builder.setUrl(url);
        }
        builder.apply();

        // Targeting, the settings commit and the update event happen only when enabled; the config
        // store write below happens either way.
        if (serviceEnable) {
            RuleResponse.Builder itemConfig = new RuleResponse.Builder().setConfig(result.getTargeting());
            cacheStore.onResult(itemConfig.build());

            ActionBuilder settingsBuilder = settingsStore.getBuilder();

            settingsBuilder.build();
            settingsBuilder.commit(false);

            statistics.onConfigUpdated();
        }

        // The options come from the original request parameters, not from the response.
        OptionsStore options = new OptionsStore(requestInfo.getRequest().getParams());
        options.setKeys(deviceInfo);

        ConfigStore.Builder storeBuilder = configStore.edit();
        storeBuilder.setTimestamp(System.currentTimeMillis());
        // A fixed error code is written together with the current time on each applied response.
        storeBuilder.setErrorCode(-1022.0);
        storeBuilder.setOptions(options);
        storeBuilder.build();
    }

    private int factorial(int num) {
        // Negative input returns 0; otherwise this is the product 1 through num.
        if (num < 0) {
            return 0;
        }
        if (num == 0 || num == 1) {
            return 1;
        }
        int result = 1;
        for (int i = 2; i <= num; ++i) {
            result *= i;
        }
        return result;
    }

    private void scheduleRetry() {
        // Repeated partial responses reuse the running task instead of stacking timers.
        if (fetchTask == null) {
            fetchTask = new Runnable() {
                @Override
                public void run() {
                    Long firstLaunchTime = launchInfo.getUpdateTime();
                    if (firstLaunchTime == null) {
                        Logger.wtf("FirstLaunchTime should not be null");
                        return;
                    }

                    // Each tick reads the expire time afresh, so an update to the config store
                    // changes the timing without rescheduling.
                    if (isExpired(firstLaunchTime, configStore.getExpireTime())) {
                        fetch(ProviderType.RETRY_TIMER);
                    }
                }
            };
            // The first run comes 30000 ms after scheduling and then repeats every 30000 ms until
            // cancelRetry.
            TaskScheduler.scheduleRepeating(fetchTask, 30000L, 30000L);
        }
    }

    private void saveConfigs(PushDispatcher requestInfo, Experiment result) {
        List<Placement> configs = result.getPlacements();

        // Keying by placement key means that when a key repeats, the last placement's rule
        // replaces the earlier one.
        Map itemConfigMap = new HashMap<>();

        for (Placement itemConfig : configs) {
            String key = itemConfig.getKey();
            itemConfigMap.put(key, RuleFactory.create(key, itemConfig, false));
        }

        // The item list follows HashMap value order, not the order of the response placements.
        RuleResponse.Builder itemsBuilder = new RuleResponse.Builder()
                .setItems(new ArrayList<>(itemConfigMap.values()));

        cacheStore.onResult(itemsBuilder.build());
        // The handler gets the same map that feeds the cache, keyed by placement key.
        configHandler.handle(requestInfo, itemConfigMap);
    }
}
