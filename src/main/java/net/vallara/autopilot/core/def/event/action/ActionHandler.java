package net.vallara.autopilot.core.def.event.action;

import app.autopilot.base.ProviderModule;
import app.autopilot.base.data.ProviderType;

/**
 * Class which is responsible to deal with Actions
 */

public abstract class ActionHandler extends ProviderModule {

    /**
     * Handle specific action
     * @param action action to handle
     */
    public abstract void handle(ProviderType action);
}
