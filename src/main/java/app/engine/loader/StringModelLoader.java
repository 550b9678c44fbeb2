/*
 * Narrows KeyedRepository to String keys with AliasList values, adding no members.
 */
package app.engine.loader;

import app.autopilot.base.KeyedRepository;
import app.autopilot.base.data.AliasList;

public abstract class StringModelLoader extends KeyedRepository<String, AliasList> {
}
