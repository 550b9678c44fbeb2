/*
 * Narrows KeyedRepository to String keys with Placement values, adding no members.
 */
package app.engine.loader;

import app.autopilot.base.KeyedRepository;
import app.autopilot.base.data.Placement;

public abstract class ResourceLoader extends KeyedRepository<String, Placement> {
}
