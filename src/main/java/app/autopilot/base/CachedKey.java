/*
 * Value-typed string key whose instances are reused through a small LRU cache.
 */
package app.autopilot.base;

import android.text.TextUtils;
import android.util.LruCache;

public final class CachedKey {
    public static final CachedKey EMPTY = new CachedKey("");
    /**
     * Holds at most five keys; an evicted key is rebuilt on its next request and still equals the
     * old instance, because equality uses the string.
     */
    private static final LruCache<String, CachedKey> CACHE = new LruCache<>(5);
    private final String value;

    private CachedKey(String value) {
        this.value = value;
    }

    public static CachedKey of(String key) {
        // Null and empty strings share EMPTY and never enter the cache.
        if (TextUtils.isEmpty(key)) {
            return EMPTY;
        }

        // of("a") twice returns the same object while "a" stays among the five most recently used
        // keys.
        CachedKey cached = CACHE.get(key);

        if (cached == null) {
            cached = new CachedKey(key);
            CACHE.put(key, cached);
        }

        return cached;
    }

    public String getValue() {
        return value;
    }


    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof CachedKey) {
            CachedKey another = (CachedKey) obj;
            return value.equals(another.value);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }
}
