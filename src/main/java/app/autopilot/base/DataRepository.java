/*
 * Abstract store of Holder items keyed by K, with batch fetch, save, update and removal.
 */
package app.autopilot.base;

import android.content.Context;

import java.util.List;

/**
 * Data repository
 */
public abstract class DataRepository<K, D extends Holder<K>> {
    private Context context;
    protected Context getContext() {
        return context;
    }

    /**
     * Unlike Module.initOnce there is no guard: every call replaces the context and runs onInit
     * again, returning its result.
     */
    public final boolean init(Context context) {
        this.context = context;
        return onInit();
    }

    public abstract boolean removeKeys(List<K> keys);

    public abstract boolean clear();

    public abstract List<D> fetchAll(List<K> keys);

    public abstract D fetch(K key);

    public abstract List<D> getAll();

    /**
     * Override when necessary.
     */
    public boolean onInit() {
        return true;
    }

    public abstract boolean save(List<D> newObjs);

    public abstract boolean update(List<D> updatedObjs);
}
