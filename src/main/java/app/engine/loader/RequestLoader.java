/*
 * Narrows KeyedRepository to String keys with KeyList values, adding no members.
 */
package app.engine.loader;

import app.autopilot.base.KeyedRepository;
import app.autopilot.base.data.KeyList;

public abstract class RequestLoader extends KeyedRepository<String, KeyList> {
}
