/*
 * Declares the lookup of an AliasList by event name for service modules.
 */
package net.vallara.autopilot.core.data.model.event;

import app.autopilot.base.ServiceModule;
import app.autopilot.base.data.AliasList;

public abstract class EventModel extends ServiceModule {
    public abstract AliasList getEvent(String name);
}
