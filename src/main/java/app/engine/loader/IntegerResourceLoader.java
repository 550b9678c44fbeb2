/*
 * Narrows KeyedRepository to Integer keys with TopicConfig values, adding no members.
 */
package app.engine.loader;

import app.autopilot.base.KeyedRepository;
import app.autopilot.base.data.TopicConfig;

public abstract class IntegerResourceLoader extends KeyedRepository<Integer, TopicConfig> {
}
