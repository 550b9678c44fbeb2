/*
 * Narrows KeyedModule to String keys with TextEntry values, adding no members.
 */
package app.engine.registry;

import app.autopilot.base.KeyedModule;
import app.autopilot.base.data.TextEntry;

public abstract class StringResourceRegistry extends KeyedModule<String, TextEntry> {
}
