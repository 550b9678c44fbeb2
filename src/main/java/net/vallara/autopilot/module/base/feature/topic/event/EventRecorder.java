/*
 * Abstract service module with one write path, record, and one lookup, currentSessionId;
 * subclasses choose how events are kept.
 */
package net.vallara.autopilot.module.base.feature.topic.event;

import app.autopilot.base.ServiceModule;

/**
 * Keeps the events the app logs until they are uploaded.
 */
public abstract class EventRecorder extends ServiceModule {

    public abstract void record(AppEvent event);

    /**
     * The id of the session that is current now, which an event takes when it is logged.
     */
    public abstract String currentSessionId();
}
