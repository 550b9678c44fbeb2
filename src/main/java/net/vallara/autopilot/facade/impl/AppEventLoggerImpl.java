package net.vallara.autopilot.facade.impl;

import app.autopilot.sdk.base.engine.task.TaskService;
import app.util.Logger;
import app.util.TaskScheduler;
import net.vallara.autopilot.facade.MetricRecorder;
import net.vallara.autopilot.module.base.feature.topic.event.AppEvent;
import net.vallara.autopilot.module.base.feature.topic.event.EventRecorder;

/**
 * 实现App事件上报的接口
 */
public final class AppEventLoggerImpl implements MetricRecorder {

    private final EventRecorder delegate;

    /**
     * Package-private. ApAccessBase creates it only when both services exist.
     */
    AppEventLoggerImpl(EventRecorder tracker, TaskService service) {
        delegate = tracker;
    }

    private void logEvent(final AppEvent event) {

        // Logging and recording run on the disk thread, so logValueEvent returns before the event
        // is recorded.
        TaskScheduler.runOnDisk(new Runnable() {
            @Override
            public void run() {
                if (event.getValue() != null) {
                    Logger.debug("AP_App_Event", "Try to log app event, eventName = '%s', value = '%s'", event.getName(), event.getValue());
                } else {
                    Logger.debug("AP_App_Event", "Try to log app event, eventName = '%s'", event.getName());
                }
                delegate.record(event);
            }
        });
    }

    @Override
    public void logValueEvent(String eventName, Double value) {
        AppEvent.NamedEventBuilder builder = AppEvent.named(eventName);
        // value may be null, in which case the event is logged by name only.
        builder.setValue(value);

        logEvent(builder.build());
    }
}
