/*
 * Static helpers that turn null inputs into empty values. The safe methods return the argument
 * itself when it is not null; the copy methods always return a new mutable collection; the
 * unmodifiable methods wrap the argument without copying it.
 */
package app.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Null-safe helpers for lists, maps and strings. A null input reads as empty.
 */
public final class CollectionUtils {

    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    public static <T> List<T> safeList(List<T> list) {
        // A null input gives a fresh list on each call; a non-null list is returned as is, so
        // changes made through the result reach the caller's list.
        return list != null ? list : new ArrayList<T>();
    }

    public static <K, V> Map<K, V> safeMap(Map<K, V> map) {
        return map != null ? map : new HashMap<K, V>();
    }

    public static String safeString(String string) {
        return string != null ? string : "";
    }

    public static <T> List<T> copyList(List<T> list) {
        return list != null ? new ArrayList<>(list) : new ArrayList<T>();
    }

    public static <K, V> Map<K, V> copyMap(Map<K, V> map) {
        return map != null ? new HashMap<>(map) : new HashMap<K, V>();
    }

    public static <T> List<T> unmodifiableList(List<T> list) {
        // The view is backed by the list passed in, so later changes to that list show through it.
        return Collections.unmodifiableList(safeList(list));
    }

    public static <K, V> Map<K, V> unmodifiableMap(Map<K, V> map) {
        return Collections.unmodifiableMap(safeMap(map));
    }
}
