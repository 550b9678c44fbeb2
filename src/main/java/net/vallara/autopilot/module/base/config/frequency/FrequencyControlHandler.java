package net.vallara.autopilot.module.base.config.frequency;

import app.autopilot.base.ModuleProvider;
import app.autopilot.base.data.SourceRecord;
import app.autopilot.base.data.TextEntry;
import app.autopilot.base.core.engine.task.TaskManager;
import net.vallara.autopilot.module.base.component.config.policy.FrequencyConfig;
import net.vallara.autopilot.module.base.component.config.record.RecordStore;
import net.vallara.autopilot.module.base.config.ModuleSnapshot;
import net.vallara.autopilot.module.base.util.TimeUtils;

/**
 * Frequency controller backed by the stored {@link SourceRecord} of each topic.
 */
public class FrequencyControlHandler extends BaseFrequencyHandler {

    public FrequencyControlHandler(ModuleProvider store) {
        super(store);
    }

    /**
     * Missing services deny. A missing record, a bypassed config or a default record allows.
     */
    @Override
    public boolean isAllowed(String topicId) {
        TaskManager taskManager = store.getService(TaskManager.class);
        RecordStore recordStore = store.getService(RecordStore.class);
        FrequencyConfig frequencyConfig = store.getService(FrequencyConfig.class);
        // All three services are required, TaskManager included, even though only the other two
        // are consulted below.
        if (taskManager == null || recordStore == null || frequencyConfig == null) {
            return false;
        }
        SourceRecord subject = recordStore.findRecord(topicId);

        if (subject == null) {
            return true;
        }
        if (frequencyConfig.isBypassed() || subject.isDefault()) {
            return true;
        }
        long lastFetchSuccessTime = subject.getLastFetchSuccessTime();
        // A non-positive time means no time limit. Otherwise the topic is allowed while
        // TimeUtils.diff(lastFetchSuccessTime, now) is positive.
        return lastFetchSuccessTime <= 0 || TimeUtils.diff(lastFetchSuccessTime, System.currentTimeMillis()) > 0;
    }

    @Override
    public void onShown(ModuleSnapshot snapshot) {
        handleEvent(snapshot);
    }

    @Override
    protected boolean applyResult(boolean result) {
        // Passes the saved flag through unchanged.
        return result;
    }

    @Override
    protected boolean isChanged(TextEntry entry, TextEntry origin) {
        // A default entry never counts as changed, so it never overwrites an existing stored
        // entry. The stored case id must not be null.
        return !entry.isDefault() && !entry.getCaseId().equals(origin.getCaseId());
    }
}
