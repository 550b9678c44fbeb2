/*
 * Wraps a string name as a key with name-based equality; three shared constants cover the names a,
 * b and c.
 */
package app.engine.model;

import android.text.TextUtils;

public class StringKey {
    public static final StringKey KEY_FIRST = new StringKey("a");
    public static final StringKey KEY_SECOND = new StringKey("b");
    public static final StringKey KEY_THIRD = new StringKey("c");

    private final String name;

    public StringKey(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        // TextUtils.equals compares names by content and lets two null names compare equal.
        return obj instanceof StringKey && TextUtils.equals(this.name, ((StringKey) obj).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
