package net.vallara.autopilot.core.def.event.builder;

import app.autopilot.base.ProviderModule;
import app.engine.model.OptionsReader;

/**
 * Base ActionBuilder which defines methods to create an Action
 */

public abstract class ActionBuilderBase extends ProviderModule {
    /**
     * Get an action Builder
     * @return {@link ActionBuilder}
     */
    public abstract ActionBuilder getBuilder();

    /**
     * Get record
     * @return {@link OptionsReader}
     */
    public abstract OptionsReader getRecord();
}
