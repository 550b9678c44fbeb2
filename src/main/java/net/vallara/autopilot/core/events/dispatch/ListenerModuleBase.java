/*
 * Declares an empty abstract ServiceModule subtype that EventListenerModule extends.
 */
package net.vallara.autopilot.core.events.dispatch;

import app.autopilot.base.ServiceModule;

public abstract class ListenerModuleBase extends ServiceModule {

}
