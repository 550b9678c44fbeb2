package app.autopilot.base;

/**
 * Data repository
 */
public abstract class KeyedRepository<K, D extends Holder<K>> extends DataRepository<K, D> {

}
