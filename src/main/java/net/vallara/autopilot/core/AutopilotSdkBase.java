/*
 * Every public entry point goes through manager(), which logs and returns null while the subclass
 * has no manager, so callers get null before the SDK starts. getTopic and getResourceProvider
 * build new wrappers on every call, around services fetched from the manager's modules. getSession
 * builds its session once and keeps it.
 */
package net.vallara.autopilot.core;

import android.content.Context;

import app.autopilot.ConfigApi;
import app.autopilot.ResourceProvider;
import app.util.Logger;
import net.vallara.autopilot.core.def.event.builder.ActionBuilderBase;
import net.vallara.autopilot.facade.impl.AppEventsImpl;
import net.vallara.autopilot.facade.impl.TopicImpl;
import net.vallara.autopilot.module.base.feature.topic.event.EventRecorder;
import net.vallara.autopilot.module.base.player.SessionController;

/**
 * The SDK's entry points on top of the manager that the subclass creates: topics, the user
 * properties and the session.
 */
public abstract class AutopilotSdkBase {
    /**
     * Created lazily under the object's lock and then reused, so all callers share one session.
     */
    private net.vallara.autopilot.session.Session session;

    protected abstract TopicManager getManager();

    protected abstract Context getContext();

    /**
     * Null until the SDK has started.
     */
    private TopicManager manager() {
        TopicManager manager = getManager();
        if (manager == null) {
            Logger.wtf("The AutopilotSDK initialization has not completed!");
        }
        return manager;
    }

    /**
     * A new handle on each call; values are read from the case stored for the topic.
     */
    public ConfigApi getTopic(String topicId) {
        TopicManager manager = manager();
        if (manager == null) {
            return null;
        }
        // The recorder is looked up on each call too, so every handle uses whatever service the
        // modules hold at that moment.
        return new TopicImpl(topicId, manager, manager.getModules().getService(EventRecorder.class));
    }

    /**
     * The app-wide topic: it has no case of its own, and its events are app events.
     */
    public ConfigApi getDefaultTopic() {
        return getTopic("");
    }

    public ResourceProvider getResourceProvider() {
        TopicManager manager = manager();
        if (manager == null) {
            return null;
        }
        return new AppEventsImpl(manager.getModules().getService(ActionBuilderBase.class));
    }

    /**
     * The app session, kept by the manager and driven through this one object.
     */
    public synchronized net.vallara.autopilot.session.Session getSession() {
        // A null manager is not cached, so a call made after startup still builds the session.
        if (session == null) {
            TopicManager manager = manager();
            if (manager == null) {
                return null;
            }
            session = new net.vallara.autopilot.session.PlayerSession(manager.getModules().getService(SessionController.class));
        }
        return session;
    }
}
