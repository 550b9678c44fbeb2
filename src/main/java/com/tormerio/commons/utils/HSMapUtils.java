/*
 * Each getter walks the path with get() and then converts the leaf to the wanted type, falling
 * back to the caller's default when that fails.
 */
package com.tormerio.commons.utils;

import java.util.List;
import java.util.Map;

/**
 * Reads values from nested config maps. A path names one key per level, e.g. ("UI", "height")
 * reads map["UI"]["height"]; a missing level or a value of another type gives the default.
 */
public class HSMapUtils {

    /**
     * An empty path returns the map itself. A null at any level ends the walk with null, because
     * null is not a Map.
     */
    private static Object get(Map<String, ?> map, String... path) {
        Object value = map;
        for (String key : path) {
            if (!(value instanceof Map)) {
                return null;
            }
            // A missing key yields null here, which the next level or the caller's type check
            // turns into the default.
            value = ((Map<?, ?>) value).get(key);
        }
        return value;
    }

    public static String getString(Map<String, ?> map, String defaultValue, String... path) {
        Object value = get(map, path);
        return value instanceof String ? (String) value : defaultValue;
    }

    /** Accepts a Boolean or the strings "true"/"false" in any case. */
    public static boolean getBoolean(Map<String, ?> map, boolean defaultValue, String... path) {
        Object value = get(map, path);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            // Any other string, such as yes or 1, falls through to the default.
            if ("true".equalsIgnoreCase((String) value)) {
                return true;
            }
            if ("false".equalsIgnoreCase((String) value)) {
                return false;
            }
        }
        return defaultValue;
    }

    /** Accepts a Number or a numeric string. */
    public static int getInteger(Map<String, ?> map, int defaultValue, String... path) {
        Object value = get(map, path);
        if (value instanceof Number) {
            // intValue narrows, e.g. 3.9 becomes 3, and a Long beyond the int range loses its high
            // bits.
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                // Trimmed so that " 42 " reads as 42; a string like 4.5 throws and gives the
                // default.
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    /** Null when the value is absent or not a list. */
    @SuppressWarnings("unchecked")
    public static <T> List<T> getList(Map<String, ?> map, String... path) {
        Object value = get(map, path);
        // The cast is unchecked, so a list with elements of another type fails only when an
        // element is used as T.
        return value instanceof List ? (List<T>) value : null;
    }
}
