package net.vallara.autopilot.core.cache;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 *  The KeyedCache is a base class for caches of items looked up by a string key.
 **/
public abstract class KeyedCache<T> {

    /**
     * ConcurrentHashMap accepts no null keys or values, so put must never get a null value, and a
     * null key throws here.
     */
    private Map<String, T> cache = new ConcurrentHashMap<>(500);

    protected void clear() {
        cache.clear();
    }

    protected List<T> values() {
        // Returns a snapshot copy, so callers can iterate or change the list without touching the
        // cache.
        return new ArrayList<>(cache.values());
    }

    protected Map<String, T> copyMap() {
        return new HashMap<>(cache);
    }

    /**
     *  Get a cached item for the key.
     *
     *  @param key The indentifier of the wanted item.
     *
     *  @return The T-typed matched item, or {@code null} if there isn't any record in caches.
     **/
    protected T get(String key) {
        // A null key throws NullPointerException, so callers screen out empty ids first.
        return cache.get(key);
    }

    /**
     *  Put a T-typed item into the caches for later use. Empty keys are ignored.
     *
     *  @param key The indentifier of the given item.
     *  @param value The T-typed item, remember: cannot be {@code null}.
     **/
    protected void put(String key, T value) {
        if(!TextUtils.isEmpty(key)) {
            cache.put(key, value);
        }
    }
    
    protected void remove(String key) {
        cache.remove(key);
    }
}
