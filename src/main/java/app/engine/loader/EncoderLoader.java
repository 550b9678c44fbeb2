/*
 * Narrows KeyedRepository to String keys with Record values, adding no members.
 */
package app.engine.loader;

import app.autopilot.base.KeyedRepository;
import app.autopilot.base.data.Record;

public abstract class EncoderLoader extends KeyedRepository<String, Record> {
}
