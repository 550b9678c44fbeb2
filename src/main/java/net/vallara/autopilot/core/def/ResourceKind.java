/*
 * Defines four fixed resource kinds, each holding a one-letter string, and compares kinds by that
 * string rather than by object identity.
 */
package net.vallara.autopilot.core.def;

import android.text.TextUtils;

/**
 * Class which lists the resource kinds
 */

public class ResourceKind {
    public static final ResourceKind KIND_A = new ResourceKind("a");
    public static final ResourceKind KIND_B = new ResourceKind("b");
    public static final ResourceKind KIND_C = new ResourceKind("c");
    public static final ResourceKind KIND_D = new ResourceKind("d");

    private final String value;

    private ResourceKind(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        // Equality goes by the stored string, which keeps it consistent with hashCode, which
        // hashes the same string.
        if (o instanceof ResourceKind && TextUtils.equals(value, ((ResourceKind) o).value)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }
}
