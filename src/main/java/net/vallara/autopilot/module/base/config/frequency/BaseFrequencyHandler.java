/*
 * Records each shown topic as a TextEntry and reports the show only when the stored entry was
 * written. handleEvent builds the entry from the snapshot, updateRecord stores it through
 * EntryStore, subclasses decide in isChanged what counts as a change and get the outcome in
 * applyResult, and reportShown sends an event built with the TaskManager records.
 */
package net.vallara.autopilot.module.base.config.frequency;

import app.autopilot.base.ModuleProvider;
import app.autopilot.base.data.TextEntry;
import app.autopilot.base.core.engine.task.TaskManager;
import net.vallara.autopilot.module.base.component.config.entry.EntryStore;
import net.vallara.autopilot.module.base.component.config.event.EventBuilder;
import net.vallara.autopilot.module.base.component.config.event.StatsReporter;
import net.vallara.autopilot.module.base.config.ModuleSnapshot;

public abstract class BaseFrequencyHandler extends FrequencyController {

    protected BaseFrequencyHandler(ModuleProvider store) {
        super(store);
    }

    /**
     * Sends nothing when either StatsReporter or TaskManager is not registered in the store.
     */
    private void reportShown(String topic) {
        StatsReporter reporter = store.getService(StatsReporter.class);
        TaskManager taskManager = store.getService(TaskManager.class);
        if (reporter != null && taskManager != null) {
            reporter.report(EventBuilder.create(topic, taskManager.getRecords()).build());
        }
    }

    // Saves the entry when none is stored yet or it differs from the stored one.
    private boolean updateRecord(TextEntry entry) {
        EntryStore entryStore = store.getService(EntryStore.class);
        // Without an EntryStore nothing is saved and the result is false, so handleEvent sends no
        // report.
        if (entryStore == null) {
            return false;
        }
        TextEntry origin = entryStore.findEntry(entry.getTopic());
        boolean result = origin == null || isChanged(entry, origin);
        if (result) {
            entryStore.saveEntry(entry);
        }
        return result;

    }

    /**
     * Only called when a stored entry exists, so origin is never null here.
     */
    protected abstract boolean isChanged(TextEntry entry, TextEntry origin);

    @Override
    public void handleEvent(ModuleSnapshot snapshot) {
        boolean saved = updateRecord(new TextEntry(snapshot.getTopicId(), snapshot.getCaseId(), snapshot.isDefault()));
        applyResult(saved);
        if (saved) {
            reportShown(snapshot.getTopicId());
        }
    }

    protected abstract boolean applyResult(boolean result);
}
