/*
 * Narrows KeyedModule to String keys with Placement values, adding no members.
 */
package app.engine.registry;

import app.autopilot.base.KeyedModule;
import app.autopilot.base.data.Placement;

public abstract class StringDecoderRegistry extends KeyedModule<String, Placement> {
}
