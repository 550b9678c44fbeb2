/*
 * Routes topic checks and events to a FrequencyController chosen by the topic type in each topic's
 * metadata. The constructor creates one controller per channel from TopicTypes' factories and
 * keeps them in an unmodifiable map. TopicMetaService supplies the metadata, and a missing service
 * is reported only when a method is called. isTopicAllowed and handleTopicEvent find their
 * controller through findHandler, while dispatchEvents does its own lookup inside a task given to
 * TaskScheduler.runOnDisk.
 */
package net.vallara.autopilot.core.topic.dispatch;

import app.autopilot.base.ModuleProvider;
import app.autopilot.base.data.Placement;
import app.autopilot.base.data.Record;
import f.a.a.m.n.placement.Channel;
import app.util.Logger;
import app.util.TaskScheduler;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.vallara.autopilot.module.base.TopicTypes;
import net.vallara.autopilot.module.base.service.meta.topic.TopicMetaService;
import net.vallara.autopilot.module.base.config.ModuleSnapshot;
import net.vallara.autopilot.module.base.config.frequency.FrequencyController;

public final class TopicDispatcher {
    private final Map<Channel, FrequencyController> handlersByType;
    //提供 TopicMeta 查询。
    private final TopicMetaService topicMetaService;

    public TopicDispatcher(ModuleProvider serviceProvider) {
        topicMetaService = serviceProvider.getService(TopicMetaService.class);

        Map<Channel, FrequencyController> rawMap = new HashMap<>();
        for (Map.Entry<Channel, TopicTypes.TopicFactory> e : TopicTypes.getFactories().entrySet()) {
            FrequencyController handler = e.getValue().create(serviceProvider);
            rawMap.put(e.getKey(), handler);
        }
        handlersByType = Collections.unmodifiableMap(rawMap);
    }

    /**
     * Logs and returns null when the service is absent, the topic has no metadata, or no
     * controller exists for its type.
     */
    private FrequencyController findHandler(String topicId) {
        if (topicMetaService == null) {
            Logger.wtf("TopicMetaService is not registered!");
            return null;
        }

        Record meta = topicMetaService.findMeta(topicId);
        if (meta == null) {
            Logger.wtf("TopicMeta of topic '%s' is not exist!", topicId);
            return null;
        }
        FrequencyController handler = handlersByType.get(meta.getTopicType());
        if (handler == null) {
            Logger.wtf("err: unsupported topic type '%s', please upgrade the Autopilot SDK to the latest version.", meta.getTopicType().getName());
        }
        return handler;
    }

    public boolean isTopicAllowed(String topicId) {
        FrequencyController handler = findHandler(topicId);
        if (handler != null) {
            return handler.isAllowed(topicId);
        } else {
            // Any lookup failure allows the topic instead of blocking it.
            return true;
        }
    }

    public void dispatchEvents(final List<Placement> events) {
        if (topicMetaService == null) {
            Logger.wtf("TopicMetaService is not registered!");
            return;
        }
        // Metadata lookups and onShown calls happen inside the task, and the events list is read
        // there, at whatever time the task runs.
        TaskScheduler.runOnDisk(new Runnable() {
            @Override
            public void run() {
                for (Placement ev : events) {
                    String prefix = ev.getId();

                    Record meta = topicMetaService.findMeta(prefix);
                    if (meta == null) {
                        Logger.wtf("TopicMeta of topic '%s' is not exist!", prefix);
                        // A topic without metadata is logged and skipped; the rest of the batch
                        // still runs.
                        continue;
                    }

                    FrequencyController handler = handlersByType.get(meta.getTopicType());
                    // Unlike findHandler, an unsupported topic type is skipped here without a log.
                    if (handler != null) {
                        final ModuleSnapshot baseEvent = new ModuleSnapshot(ev, meta);
                        handler.onShown(baseEvent);
                    }
                }
            }
        });
    }

    public void handleTopicEvent(ModuleSnapshot snapshot) {
        FrequencyController handler = findHandler(snapshot.getTopicId());
        // Without a controller the event is dropped; findHandler has already logged why.
        if (handler != null) {
            handler.handleEvent(snapshot);
        }
    }
}
