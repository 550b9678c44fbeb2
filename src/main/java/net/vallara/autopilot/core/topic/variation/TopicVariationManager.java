/*
 * Resolves topic variations by merging each stored remote value with the topic's default case.
 * Reads go through ProcessorDispatcher, and each resolved snapshot is also passed to
 * TopicDispatcher on the disk scheduler. onResult takes a rule response and dispatches its
 * placements, reports topics that have no stored value yet and flushes stats when a case changed.
 * The checks for new topics and changed cases run before remoteValues.apply, so they compare
 * against the values stored before this response. After applying the response, it runs the
 * registered tasks whose names match topics that now hold a remote value. onCreate must succeed
 * first, because it resolves every service the other methods use.
 */
package net.vallara.autopilot.core.topic.variation;

import android.text.TextUtils;

import app.autopilot.base.data.Placement;
import app.autopilot.base.data.Record;
import app.autopilot.base.data.SourceRecord;
import app.engine.shared.base.storage.keys.TaskRegistry;
import app.util.Logger;
import app.util.TaskScheduler;
import f.a.a.m.n.config.KeyValuePair;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import net.vallara.autopilot.core.def.StateFlags;
import net.vallara.autopilot.core.service.isolated.topicConfig.xProcessor.ProcessorDispatcher;
import net.vallara.autopilot.core.topic.dispatch.TopicDispatcher;
import app.util.CollectionUtils;
import net.vallara.autopilot.module.base.config.AbstractModuleManager;
import net.vallara.autopilot.module.base.config.ActionTask;
import net.vallara.autopilot.module.base.config.ModuleSnapshot;
import net.vallara.autopilot.module.base.config.PlacementBuilder;
import net.vallara.autopilot.module.base.service.topic.result.ResultListener;
import net.vallara.autopilot.module.base.service.topic.result.response.RuleResponse;
import net.vallara.autopilot.module.base.service.topic.filter.VariationStore;
import net.vallara.autopilot.module.base.service.topic.stats.StatsEvent;
import net.vallara.autopilot.module.base.service.topic.stats.StatsReporter;
import net.vallara.autopilot.module.base.service.topic.remote.RemoteValues;
import net.vallara.autopilot.module.base.service.topic.record.RecordModule;
import net.vallara.autopilot.module.base.component.config.record.RecordStore;
import net.vallara.autopilot.module.base.service.app.registry.TopicRegistry;
import net.vallara.autopilot.module.base.model.ModuleConfig;
import net.vallara.autopilot.core.data.model.topic.TopicCaseModel;

public class TopicVariationManager extends AbstractModuleManager implements ResultListener {
    /**
     * This lock guards the listeners list in addTask, removeTask, onRelease and notifyListeners.
     */
    private final Object lock = new Object();

    private List<ActionTask> listeners = new LinkedList<>();
    private RemoteValues remoteValues;
    private VariationStore variationStore;
    private StatsReporter statsReporter;
    private RecordModule fetchRecord;
    private TaskRegistry settings;
    private RecordStore remoteInfo;
    private ModuleConfig updateRecord;
    private TopicRegistry topicRegistry;
    private TopicCaseModel defaultValues;
    private ProcessorDispatcher processor;
    private TopicDispatcher observer;

    /**
     * The elapsed time is counted from the later of the record's start time and ModuleConfig's
     * create time, in seconds. For example, start 1000, create 4000 and now 10000 give (10000 -
     * 4000) / 1000 = 6.0. A null start time gives 0.0.
     */
    private double elapsedSeconds() {
        Long baseStamp = fetchRecord.getStartTime();
        double elapsed = 0.0;

        if (baseStamp != null) {
            Long createStamp = updateRecord.getCreateTime();
            if (createStamp == null || createStamp <= baseStamp) {
                elapsed = System.currentTimeMillis() - baseStamp;
            } else {
                elapsed = System.currentTimeMillis() - createStamp;
            }
            elapsed /= 1000;
        }
        return elapsed;
    }

    /**
     * Returns null, after logging, when the topic is unknown or no placement can be resolved.
     */
    private ModuleSnapshot getVariation(String id) {
        Record record = topicRegistry.findTopic(id);
        if (record == null) {
            Logger.wtf("getVariation error: topic '%s' is not found.", id);
            return null;
        }

        // No remote value means the default case is used as is. A remote value is used only with a
        // default case, whose configs fill the keys it lacks. A remote value without a default case
        // yields null.
        Placement orig = remoteValues.getRemoteValue(id);
        Placement placement;
        if (orig == null) {
            placement = defaultValues.getTopicCase(id);
        } else {
            Placement defaultCase = defaultValues.getTopicCase(id);
            if (defaultCase != null) {
                PlacementBuilder builder = new PlacementBuilder(orig);
                builder.addConfigs(defaultCase.getConfigs());
                placement = builder.build();
            } else {
                placement = null;
            }
        }

        if (placement == null) {
            Logger.wtf("getVariation error: default case of topic '%s' not found.", id);
            return null;
        }

        // A null flag counts as true; while the flag is not false, a warning is logged, but the
        // snapshot is still returned.
        Boolean synced = fetchRecord.getFlag();
        if (synced == null) {
            synced = true;
        }

        if (synced) {
            Logger.warn("AP_App_Variation", "Topic: '%s' gets variation before the SDK successfully fetched the remote config.", id);
        }

        return new ModuleSnapshot(placement, record, variationStore.getFilters(id));
    }

    /**
     * Called before remoteValues.apply, so each incoming non-default placement is compared with
     * the value stored so far. The first change found on an available topic stops the loop and
     * triggers a single stats flush.
     */
    private void refreshIfChanged(List<Placement> placements) {
        boolean isChanged = false;
        for (Placement placement : placements) {
            if (!placement.isDefault()) {
                Record config = topicRegistry.findTopic(placement.getId());
                if (config != null) {
                    // A topic with no stored remote value counts as changed, because
                    // isValueChanged returns true when only one side is null.
                    if (config.getTopicType().isAvailable() && isValueChanged(placement, remoteValues.getRemoteValue(placement.getId()))) {
                        isChanged = true;
                        break;
                    }
                }
            }
        }

        if (isChanged) {
            TaskScheduler.runOnDisk(new Runnable() {
                @Override
                public void run() {
                    statsReporter.flush();
                }
            });
        }
    }

    /**
     * Reports once per response, on the disk scheduler, if any non-default placement has no stored
     * remote value before this response is applied.
     */
    private void reportNewTopics(List<Placement> placements) {
        boolean isNew = false;
        for (Placement placement : placements) {
            if (!placement.isDefault()) {
                if (remoteValues.getRemoteValue(placement.getId()) == null) {
                    isNew = true;
                    break;
                }
            }
        }

        if (isNew) {
            TaskScheduler.runOnDisk(new Runnable() {
                @Override
                public void run() {
                    StatsReporter reporter = statsReporter;
                    // The event is named after the settings name and carries elapsedSeconds, which
                    // is computed when the task runs rather than when the response arrives.
                    StatsEvent.Builder builder = StatsEvent.of(settings.getName());
                    builder.setElapsed(elapsedSeconds());
                    reporter.report(builder.build());
                }
            });
        }
    }

    /**
     * Returns false for the same reference, including both null, and true if only one is null.
     * Otherwise it compares topics with equals, so prev.getCaseId() must not be null.
     */
    private static boolean isValueChanged(Placement prev, Placement curr) {
        if (prev == curr) {
            return false;
        }

        if (prev == null || curr == null) {
            return true;
        }

        return !prev.getCaseId().equals(curr.getCaseId());
    }

    /**
     * An empty id list returns early. Otherwise the listeners are copied while the lock is held,
     * so a listener that adds or removes a task during execute changes the real list and not the
     * one being iterated.
     */
    private void notifyListeners(List<String> ids) {
        if (ids.size() == 0) {
            return;
        }

        synchronized (lock) {
            List<ActionTask> tmpListeners = new ArrayList<>(listeners);
            for (ActionTask listener : tmpListeners) {
                // A listener runs when its name equals one of the ids, and it runs once even if
                // that id appears several times.
                if (ids.contains(listener.getName())) {
                    listener.execute();
                }
            }
        }
    }

    @Override
    public void onResult(RuleResponse response) {
        // An empty or missing placement list skips dispatch, reporting and notification; the
        // response is still applied.
        List<Placement> placements = response.getPlacements();
        if (CollectionUtils.isEmpty(placements)) {
            remoteValues.apply(response);
            return;
        }

        // Events are dispatched before anything is reported or applied.
        observer.dispatchEvents(placements);

        reportNewTopics(placements);

        refreshIfChanged(placements);

        remoteValues.apply(response);

        // Built after apply, so it lists non-default placements that now have a stored remote value.
        List<String> dirty = new ArrayList<>();
        for (Placement placement : placements) {
            if (!placement.isDefault()) {
                if (remoteValues.getRemoteValue(placement.getId()) != null) {
                    dirty.add(placement.getId());
                }
            }
        }

        notifyListeners(dirty);
    }

    @Override
    public void onRelease() {
        // Clears the registered listeners; nothing else is released.
        synchronized (lock) {
            listeners.clear();
        }
    }

    @Override
    public boolean onCreate() {
        // Each required service is checked in order, and the first one missing returns false,
        // leaving the later fields null.
        remoteValues = getService(RemoteValues.class);
        if (remoteValues == null) {
            return false;
        }

        defaultValues = getService(TopicCaseModel.class);
        if (defaultValues == null) {
            return false;
        }

        topicRegistry = getService(TopicRegistry.class);
        if (topicRegistry == null) {
            return false;
        }

        variationStore = getService(VariationStore.class);
        if (variationStore == null) {
            return false;
        }

        statsReporter = getService(StatsReporter.class);
        if (statsReporter == null) {
            return false;
        }

        fetchRecord = getService(RecordModule.class);
        if (fetchRecord == null) {
            return false;
        }

        remoteInfo = getService(RecordStore.class);
        if (remoteInfo == null) {
            return false;
        }

        settings = getService(TaskRegistry.class);
        if (settings == null) {
            return false;
        }

        updateRecord = getService(ModuleConfig.class);
        if (updateRecord == null) {
            return false;
        }

        // The observer and the processor are created only after all services have been resolved.
        observer = new TopicDispatcher(this);
        processor = new ProcessorDispatcher();
        return true;
    }

    @Override
    public void addTask(ActionTask listener) {
        synchronized (lock) {
            listeners.add(listener);
        }
    }

    @Override
    public <T> T readValue(String id, String key, Class<T> classType) {
        // When no variation resolves, this returns null without calling the processor. The event
        // is handled later on the disk scheduler, while the value is computed right away from the
        // same snapshot.
        final ModuleSnapshot snapshot = getVariation(id);
        if (snapshot == null) {
            return null;
        }

        TaskScheduler.runOnDisk(new Runnable() {
            @Override
            public void run() {
                observer.handleTopicEvent(snapshot);
            }
        });

        return processor.process(snapshot, key, classType);
    }

    @Override
    public List<KeyValuePair> getRecords() {
        // Lists only the topics the observer allows, each paired with the case id of its source
        // record, or with null when no source record exists.
        List<KeyValuePair> iteration = new ArrayList<>();

        for (Record record : topicRegistry.getTopics()) {
            if (observer.isTopicAllowed(record.getKey())) {
                SourceRecord sourceRecord = remoteInfo.findRecord(record.getKey());
                KeyValuePair pair = new KeyValuePair(record.getKey(), sourceRecord != null ? sourceRecord.getCaseId() : null);
                iteration.add(pair);
            }
        }

        return iteration;
    }

    @Override
    public StateFlags findInfo(String topicId) {
        // Returns null when no variation resolves for the topic.
        final ModuleSnapshot snapshot = getVariation(topicId);
        if (snapshot == null) {
            return null;
        }

        // The first flag is true when the snapshot label is non-empty. The second is true when the
        // snapshot is not a default case.
        return new TopicStatus(!TextUtils.isEmpty(snapshot.getLabel()), !snapshot.isDefault());
    }

    @Override
    public void removeTask(ActionTask runnable) {
        // Removes the given task, so it no longer runs when notifyListeners matches its name.
        synchronized (lock) {
            listeners.remove(runnable);
        }
    }
}
