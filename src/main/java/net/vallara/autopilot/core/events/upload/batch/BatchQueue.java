package net.vallara.autopilot.core.events.upload.batch;

import android.text.TextUtils;

import app.autopilot.base.data.ResultType;
import app.autopilot.base.data.TopicConfig;
import app.engine.model.StringKey;

import java.util.ArrayList;
import java.util.List;

import net.vallara.autopilot.core.data.model.message.MessageModel;
import net.vallara.autopilot.module.base.model.ModuleConfig;

/**
 * Collects events and groups them into appropriate {@link UploadBatch} job.
 */
final class BatchQueue {

    private final MessageModel eventStore;
    /**
     * Batches handed out by collectBatches and not yet finished. Their events are excluded from
     * later collections.
     */
    private List<UploadBatch> pendingBatches;
    private final ModuleConfig appSettings;

    BatchQueue(MessageModel eventStore, ModuleConfig appSettings) {
        this.eventStore = eventStore;
        this.appSettings = appSettings;
        pendingBatches = new ArrayList<>();
    }

    private UploadBatch createBatch(String key, List<TopicConfig> events, ResultType reason) {
        return new UploadBatch(key, reason,events);
    }

    private List<UploadBatch> getPendingBatches() {
        return pendingBatches;
    }

    /**
     * Only the KEY_SECOND policy outside sandbox produces batches. Otherwise it returns an empty
     * list and changes nothing. A null sandbox flag counts as false.
     */
    List<UploadBatch> collectBatches(ResultType reason) {
        List<UploadBatch> newBatches = new ArrayList<>();

        Boolean isSandbox = appSettings.isSandbox();
        if (isSandbox == null) {
            isSandbox = Boolean.FALSE;
        }

        if (appSettings.getPolicy() == StringKey.KEY_SECOND && !isSandbox) {
            List<TopicConfig> allMissingEvents = eventStore.getExcluding(getAllEvents());
            List<TopicConfig> events = new ArrayList<>();
            String key = null;
            if (!allMissingEvents.isEmpty()) {
                key = allMissingEvents.get(0).getAccountId();
                // A new batch starts when the account id changes or the current batch already holds
                // 20. For example, 25 events of account A then 3 of account B give batches A(20),
                // A(5) and B(3). Runs of one account that are not adjacent are never merged.
                for (TopicConfig event : allMissingEvents) {
                    if ((key != null && !TextUtils.equals(key, event.getAccountId())) ||
                            events.size() >= 20) {
                        UploadBatch uploadBatch = createBatch(key, events, reason);
                        newBatches.add(uploadBatch);

                        events = new ArrayList<>();
                        key = event.getAccountId();
                    }
                    events.add(event);
                }
            }
            if (events.size() > 0) {
                UploadBatch uploadBatch = createBatch(key, events, reason);
                newBatches.add(uploadBatch);
            }
            // Recorded as pending so that getAllEvents excludes their events until onBatchFinished
            // runs.
            getPendingBatches().addAll(newBatches);
        }

        return newBatches;
    }

    List<TopicConfig> getAllEvents() {
        List<TopicConfig> allEvents = new ArrayList<>();
        List<UploadBatch> batches = getPendingBatches();
        for (UploadBatch batch : batches) {
            allEvents.addAll(batch.getEvents());
        }
        return allEvents;
    }

    /**
     * UploadBatch does not override equals, so removal matches this exact instance. It is removed
     * whether or not the upload succeeded; only success removes its events from the store.
     */
    void onBatchFinished(UploadBatch batch, boolean isSucceed) {
        getPendingBatches().remove(batch);

        if (isSucceed) {
            eventStore.removeMessages(batch.getEvents());
        }
    }
}
