/*
 * Turns session time and progress callbacks into session events and starts or stops the upload
 * module around config and time updates. initComponents must succeed first: it looks up each
 * required service, builds the EventDispatcher and RemoteConfigSyncer, and only then subscribes as
 * a background and end listener. Each event goes through dispatchEvent to the EventDispatcher.
 * Config updates trigger a remote settings sync, and settings maps go to the syncer as overrides.
 */
package net.vallara.autopilot.core.config.remote.session;

import java.util.Map;

import app.engine.sdk.common.task.data.AppInfo;
import net.vallara.autopilot.core.config.remote.session.dispatch.EventDispatcher;
import net.vallara.autopilot.core.topic.sync.RemoteConfigSyncer;
import net.vallara.autopilot.core.events.upload.UploadModuleBase;
import net.vallara.autopilot.core.cache.model.record.RecordModel;
import net.vallara.autopilot.core.cache.model.rule.RuleModel;
import net.vallara.autopilot.core.data.model.event.EventModel;
import net.vallara.autopilot.core.data.model.message.MessageModel;
import net.vallara.autopilot.core.rule.cache.RuleProvider;
import net.vallara.autopilot.module.base.api.component.event.EventTracker;
import net.vallara.autopilot.module.base.api.component.event.SessionEvent;
import net.vallara.autopilot.module.base.api.component.playback.PlaybackConfig;
import net.vallara.autopilot.module.base.api.component.store.ConfigStore;
import net.vallara.autopilot.module.base.model.ModuleConfig;
import net.vallara.autopilot.module.base.player.ProgressListener;
import net.vallara.autopilot.module.base.player.SessionController;
import net.vallara.autopilot.module.base.player.TimeListener;
import net.vallara.autopilot.module.base.api.state.source.EventSource;

/**
 * Turns session callbacks into session events and starts or stops the upload module around config
 * updates and time updates.
 */
public class SessionModule extends EventTracker implements ProgressListener, TimeListener {
    private SessionController sessionTracker;
    private ConfigStore sessionStore;

    private EventDispatcher eventDispatcher;
    private RemoteConfigSyncer remoteSettings;
    private AppInfo appInfo;

    @Override
    public void onTimeUpdate(long ms) {
        // A duration of zero or less is sent as null instead of as a number.
        double duration = sessionTracker.getDuration();

        SessionEvent.Builder builder = SessionEvent.create(appInfo.getSessionId());
        builder.setDuration(duration <= 0 ? null : duration);
        dispatchEvent(builder.build());

        // The upload module is looked up on each call and skipped when absent, so its absence
        // causes no error.
        UploadModuleBase module = getService(UploadModuleBase.class);
        if (module != null) {
            module.onStop();
        }
    }

    @Override
    public void onProgress(long ms) {
        // Milliseconds become seconds, so 1500 gives 1.5; zero or negative input is sent as a null
        // duration.
        double duration = ((double) ms / 1000);

        // The event id is the session id with a "fake" prefix, which keeps it apart from the real
        // session event sent in onTimeUpdate.
        SessionEvent.Builder builder = SessionEvent.create("fake" + appInfo.getSessionId());
        builder.setDuration(duration > 0 ? duration : null);
        dispatchEvent(builder.build());
    }

    @Override
    public void registerListeners() {
        // The background and end listeners are removed here, while initComponents adds them.
        sessionTracker.removeBackgroundListener(this);
        sessionTracker.removeEndListener(this);
    }

    @Override
    public boolean initComponents() {
        // Each service is required, and the first missing one returns false. Fields assigned
        // earlier, such as sessionStore, keep their values, but the dispatcher, syncer and
        // listeners are never set up.
        ModuleConfig launchInfo = getService(ModuleConfig.class);
        if (launchInfo == null) {
            return false;
        }
        sessionStore = getService(ConfigStore.class);
        if (sessionStore == null) {
            return false;
        }
        MessageModel messageStore = getService(MessageModel.class);
        if (messageStore == null) {
            return false;
        }
        RecordModel statistics = getService(RecordModel.class);
        if (statistics == null) {
            return false;
        }
        sessionTracker = getService(SessionController.class);
        if (sessionTracker == null) {
            return false;
        }
        EventSource eventSource = getService(EventSource.class);
        if (eventSource == null) {
            return false;
        }
        EventModel eventRepo = getService(EventModel.class);
        if (eventRepo == null) {
            return false;
        }
        RuleModel ruleModel = getService(RuleModel.class);
        if (ruleModel == null) {
            return false;
        }
        PlaybackConfig playbackConfig = getService(PlaybackConfig.class);
        if (playbackConfig == null) {
            return false;
        }
        RuleProvider ruleProvider = getService(RuleProvider.class);
        if (ruleProvider == null) {
            return false;
        }

        appInfo = getService(AppInfo.class);
        if (appInfo == null) {
            return false;
        }

        // Both collaborators share the same message store, stats record, rule model, config store,
        // launch info and app info looked up above.
        eventDispatcher = new EventDispatcher(getContext(), messageStore, sessionTracker,
                eventSource, eventRepo, ruleModel, playbackConfig, ruleProvider, appInfo,
                statistics, launchInfo, sessionStore);
        remoteSettings = new RemoteConfigSyncer(messageStore, statistics, ruleModel, sessionStore, launchInfo, appInfo);

        // Listeners are added only after the dispatcher exists, so a callback never reaches a null
        // eventDispatcher through this path.
        sessionTracker.addBackgroundListener(this);
        sessionTracker.addEndListener(this);
        return true;
    }

    @Override
    public void dispatchEvent(SessionEvent event) {
        // Requires a successful initComponents, which creates eventDispatcher.
        eventDispatcher.dispatch(event);
    }

    @Override
    public void onStart() {
        ConfigStore.Builder builder = sessionStore.edit();
        // The start time is reset to 0 on every start. The start event is keyed by the app key and
        // sent only while active.
        builder.setStartTime(0);
        builder.build();

        if (sessionTracker.isActive()) {
            dispatchEvent(SessionEvent.create(appInfo.getAppKey()).build());
        }
    }

    @Override
    public void onConfigUpdated() {
        // ConfigFetcher calls onConfigUpdated on its EventTracker after it applies a response
        // while the service is enabled. The sync runs before the upload module restarts.
        remoteSettings.syncIfNeeded();

        UploadModuleBase module = getService(UploadModuleBase.class);
        if (module != null) {
            module.onStart();
        }
    }

    @Override
    public void onUpdateSettings(Map<String, String> settings) {
        // The settings map is passed unchanged to the syncer, which applies it.
        remoteSettings.applyOverrides(settings);
    }
}
