/*
 * Uploads stored events in batches built by BatchQueue. A pass starts at construction (LAUNCH),
 * when enough unqueued events pile up (EVENT_COUNT), on a session progress callback once the
 * update interval has elapsed (TIMER), and when UploadModule starts or stops (FOREGROUND,
 * BACKGROUND). Each pass sends every newly collected batch through ModelTask, with
 * UploadRequestParams built from the batch's key. A 200 response lets BatchQueue delete the
 * batch's events from the store, while any other outcome only drops the batch from the pending
 * list, so its events can be collected again later.
 */
package net.vallara.autopilot.core.events.upload.batch;

import android.os.Handler;
import android.text.TextUtils;

import app.autopilot.base.data.Priority;
import app.autopilot.base.data.ResultType;
import app.autopilot.base.data.TopicConfig;
import app.engine.task.ConfigKeyTypes;
import app.engine.task.ModelTask;
import app.engine.task.StoreTask;
import app.util.Logger;
import app.util.TaskScheduler;

import java.util.List;

import net.vallara.autopilot.core.data.model.message.MessageCache;
import net.vallara.autopilot.core.data.model.message.MessageModel;
import net.vallara.autopilot.module.base.model.ModuleConfig;
import net.vallara.autopilot.module.base.player.ProgressListener;
import net.vallara.autopilot.module.base.player.SessionController;
import net.vallara.autopilot.module.base.util.TimeUtils;

/**
 * Uploads pending events via {@link ModelTask} in batches. If successful - the
 * uploaded events are removed from {@link MessageModel}.
 */
public final class EventUploader implements MessageCache.MessageListener, ProgressListener {

    private final MessageModel eventStore;
    private final ModelTask uploader;
    private final StoreTask deviceInfo;
    private final ModuleConfig configStore;
    private final ConfigKeyTypes requestSettings;
    private final BatchQueue batchQueue;
    /**
     * Built with the no-argument Handler constructor, so it is bound to the constructing thread's
     * Looper; only uploadBatches touches it, to clear it.
     */
    private final Handler handler;

    public EventUploader(MessageModel eventStore, SessionController playerController, ModelTask uploader,
                         StoreTask deviceInfo, ModuleConfig configStore, ConfigKeyTypes requestSettings) {
        this.eventStore = eventStore;
        this.uploader = uploader;
        this.deviceInfo = deviceInfo;
        this.configStore = configStore;
        this.requestSettings = requestSettings;

        playerController.addBackgroundListener(this);
        eventStore.addListener(this);
        batchQueue = new BatchQueue(eventStore, configStore);
        handler = new Handler();
        // Must stay last, because uploadBatches reads batchQueue and handler, which are assigned
        // just above.
        requestInitialUpload();
    }

    private void requestInitialUpload() {
        uploadBatches(ResultType.LAUNCH);
    }

    private void notifyBatchResult(final UploadBatch batch, final boolean succeeded) {
        // Removing the batch from the pending list, and on success deleting its events, is handed
        // to TaskScheduler.runOnDisk rather than done inside the network callback.
        TaskScheduler.runOnDisk(new Runnable() {

            @Override
            public void run() {
                batchQueue.onBatchFinished(batch, succeeded);
            }
        });
    }

    private void uploadBatches(final ResultType reason) {
        handler.removeCallbacksAndMessages(null);
        // The runnable is invoked directly with run(), so collection and dispatch happen
        // synchronously on the caller's thread, not through the handler.
        new Runnable() {
            @Override
            public void run() {
                // Empty unless the policy is KEY_SECOND and sandbox mode is off; new batches are
                // also added to the pending list here, so a later pass skips their events.
                List<UploadBatch> batches = batchQueue.collectBatches(reason);
                if (batches.size() > 0) {
                    String appKey = configStore.getAppKey();
                    // When there is at least one batch but the app key is empty, the pass ends
                    // before sending any request.
                    if (TextUtils.isEmpty(appKey)) {
                        Logger.wtf("Upload events: device_id should not be null!");
                        return;
                    }
                }
                for (final UploadBatch batch : batches) {
                    // The batch's hashCode serves as the request id, so the start and end log
                    // lines of one upload can be paired.
                    Logger.debug("AP_Sdk_Network_Submit",
                            "Start to upload events, requestId = '%s', uploadReason = '%s', eventCount = %s",
                            batch.hashCode(), batch.getReason().getName(),
                            batch.getEvents().size());
                    final long startTime = System.currentTimeMillis();
                    // The batch key, which BatchQueue sets to the account id of the batch's
                    // events, is passed as the device id of the request options.
                    String key = batch.getKey();
                    uploader.loadWithCompletion(batch.getReason(), batch.getEvents(),
                            new UploadRequestParams(deviceInfo, key, requestSettings),
                            new ModelTask.CompletionCallback() {
                                @Override
                                public void onDone(Priority priority) {
                                    boolean isSucceeded = false;
                                    // Only a code of exactly 200 counts as success. On a null
                                    // priority or any other code the batch still leaves the
                                    // pending list, but its events are not removed.
                                    if (priority != null &&
                                            priority.getCode() == 200) {
                                        isSucceeded = true;
                                    }
                                    notifyBatchResult(batch, isSucceeded);
                                    Logger.debug("AP_Sdk_Network_Submit",
                                            "Upload events end, requestId = '%s', uploadReason = '%s', eventCount = %s, duration = %s ms, isSucceed = %s",
                                            batch.hashCode(), batch.getReason().getName(),
                                            batch.getEvents().size(),
                                            System.currentTimeMillis() - startTime,
                                            isSucceeded);
                                }
                            }
                    );
                }
            }
        }.run();
    }

    @Override
    public void onMessageAdded(TopicConfig message) {
        //  Check if we need to restart upload job.
        int uploadEventCount = eventStore.countExcluding(batchQueue.getAllEvents());
        // 20 matches the batch size in BatchQueue. For example, if countExcluding reports 20
        // events outside the pending batches, an EVENT_COUNT pass starts; at 19 nothing happens
        // until another event arrives.
        if (uploadEventCount >= 20) {

            uploadBatches(ResultType.EVENT_COUNT);
        }
    }

    @Override
    public void onProgress(long elapsed) {
        // Called each time the app goes to the background. It uploads only once the interval since
        // getUpdateTime has elapsed.
        if (TimeUtils.isIntervalElapsed(configStore.getUpdateTime(), System.currentTimeMillis())) {
            uploadBatches(ResultType.TIMER);
        }
    }

    public void uploadOnForeground() {
        // Called from UploadModule.onStart.
        uploadBatches(ResultType.FOREGROUND);
    }

    public void uploadOnBackground() {
        // Called from UploadModule.onStop.
        uploadBatches(ResultType.BACKGROUND);
    }
}
