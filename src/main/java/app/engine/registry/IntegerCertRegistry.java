/*
 * Narrows KeyedModule to Integer keys with TopicConfig values, adding no members.
 */
package app.engine.registry;

import app.autopilot.base.KeyedModule;
import app.autopilot.base.data.TopicConfig;

public abstract class IntegerCertRegistry extends KeyedModule<Integer, TopicConfig> {
}
