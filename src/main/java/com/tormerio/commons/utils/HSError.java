/*
 * Holds an error as a value: code and message are fixed at construction, and extras stays null
 * unless the three-argument constructor passes a map.
 */
package com.tormerio.commons.utils;

import java.util.HashMap;

/**
 * An error reported by the ad and download code: a numeric code, a message and optional extra
 * values (for example the network's own error code).
 */
public class HSError {
    private final int code;
    private final String message;
    private final HashMap<String, Object> extras;

    public HSError(int code, String message) {
        this(code, message, null);
    }

    public HSError(int code, String message, HashMap<String, Object> extras) {
        this.code = code;
        this.message = message;
        this.extras = extras;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // Extras are appended only when present, e.g. code 1 with message timeout and no extras
        // prints HSError{code=1, message=timeout}.
        return "HSError{code=" + code + ", message=" + message
                + (extras != null ? ", extras=" + extras : "") + "}";
    }
}
