package net.vallara.autopilot.module.base.config.frequency;

import app.autopilot.base.ModuleProvider;
import net.vallara.autopilot.module.base.config.ModuleSnapshot;

/**
 * Decides whether a topic may be shown and records shows. Services come from the store given at
 * construction.
 */
public abstract class FrequencyController {

    protected final ModuleProvider store;

    public abstract boolean isAllowed(String topicId);

    public abstract void onShown(ModuleSnapshot snapshot);

    protected FrequencyController(ModuleProvider store) {
        this.store = store;
    }

    public abstract void handleEvent(ModuleSnapshot snapshot);
}
