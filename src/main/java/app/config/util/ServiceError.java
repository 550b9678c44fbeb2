/*
 * Holds a code, a message and a detail map, all fixed at construction; toString prints all three.
 */
package app.config.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A failed request: the HTTP status (or a negative local code), a message, and the details the
 * server's envelope gave (meta_code, error_message). The details are never null.
 */
public class ServiceError {
    private final int code;
    private final String message;
    private final Map<String, Object> details;

    public ServiceError(int code, String message) {
        this(code, message, null);
    }

    public ServiceError(int code, String message, Map<String, Object> details) {
        this.code = code;
        this.message = message;
        // The caller's map is copied, so later changes to it do not show here; a null map becomes
        // the shared empty map, which cannot be modified.
        this.details = details != null ? new HashMap<>(details) : Collections.<String, Object>emptyMap();
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Map<String, Object> getDetails() {
        // Returns the held map itself, not a copy.
        return details;
    }

    @Override
    public String toString() {
        return "ServiceError{code=" + code + ", message=" + message + ", details=" + details + "}";
    }
}
