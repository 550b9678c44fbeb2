/*
 * Converts loosely typed values (String, Boolean, Number) to boolean, float, int or long; null
 * always yields false or zero, and any other type raises IllegalArgumentException.
 */
package com.ralraria.ad.util;

public final class ValueCaster {
    /**
     * Strings are judged by their first character after trimming: t, T, y or Y, or a digit 1 to 9,
     * gives true, so "Yes" is true while "0.5" or an empty string is false; numbers are true when
     * not zero, so 0.5 is true.
     */
    public static boolean boolValue(Object value) {
        boolean newValue = false;
        if (value != null) {
            if (value instanceof String) {
                String strValue = ((String)value).trim();
                if (strValue.length() != 0) {
                    char c = strValue.charAt(0);
                    if (c == 't' || c == 'T' || c == 'y' || c == 'Y') {
                        newValue = true;
                    } else {
                        newValue = (c >= '1' && c <= '9');
                    }
                }
            } else if (value instanceof Boolean) {
                newValue = ((Boolean)value).booleanValue();
            } else {
                if (!(value instanceof Number)) {
                    throw new IllegalArgumentException();
                }
                newValue = ((Number)value).doubleValue() != 0.0d;
            }
        }
        return newValue;
    }

    /**
     * Strings go through Float.parseFloat, so text that is not a number throws
     * NumberFormatException; Boolean true becomes 1 and false stays 0.
     */
    public static float floatValue(Object value) {
        float newValue = 0.0f;
        if (value != null) {
            if (value instanceof String) {
                newValue = Float.parseFloat((String)value);
            } else if (value instanceof Number) {
                newValue = ((Number)value).floatValue();
            } else {
                if (!(value instanceof Boolean)) {
                    throw new IllegalArgumentException();
                }
                if (((Boolean)value).booleanValue()) {
                    newValue = 1.0f;
                }
            }
        }
        return newValue;
    }

    /**
     * Numbers are narrowed with intValue, which drops the fraction, so 2.9 gives 2; strings must
     * be plain integers for Integer.parseInt, so "2.9" throws NumberFormatException.
     */
    public static int intValue(Object value) {
        int newValue = 0;
        if (value != null) {
            if (value instanceof String) {
                newValue = Integer.parseInt((String)value);
            } else if (value instanceof Number) {
                newValue = ((Number)value).intValue();
            } else {
                if (!(value instanceof Boolean)) {
                    throw new IllegalArgumentException();
                }
                if (((Boolean)value).booleanValue()) {
                    newValue = 1;
                }
            }
        }
        return newValue;
    }

    /**
     * Same rules as intValue, but with long parsing and narrowing.
     */
    public static long longValue(Object value) {
        long newValue = 0;
        if (value != null) {
            if (value instanceof String) {
                newValue = Long.parseLong((String)value);
            } else if (value instanceof Number) {
                newValue = ((Number)value).longValue();
            } else {
                if (!(value instanceof Boolean)) {
                    throw new IllegalArgumentException();
                }
                if (((Boolean)value).booleanValue()) {
                    newValue = 1;
                }
            }
        }
        return newValue;
    }
}
