/*
 * Repository that also carries a CachedKey, set by initWithKey before the normal init runs onInit,
 * so onInit can read getKey().
 */
package app.autopilot.base;

import android.content.Context;

public abstract class KeyedModule<K, D extends Holder<K>> extends DataRepository<K, D> {
    private CachedKey key;

    public CachedKey getKey() {
        return key;
    }

    public final boolean initWithKey(Context context, CachedKey key) {
        this.key = key;
        return super.init(context);
    }

    public abstract void setup();
}
