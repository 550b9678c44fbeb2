/*
 * Narrows KeyedModule to String keys with SourceRecord values, adding no members.
 */
package app.engine.registry;

import app.autopilot.base.KeyedModule;
import app.autopilot.base.data.SourceRecord;

public abstract class StringTransformRegistry extends KeyedModule<String, SourceRecord> {
}
