/*
 * Tags a kind of value with a short name, and any two instances with the same name are equal, so
 * new ValueKind("b") equals RANDOM. Unlike ResourceType, it has no Parcel support and no lookup by
 * name.
 */
package net.vallara.autopilot.base.data.topic.x;

import android.text.TextUtils;

@SuppressWarnings("WeakerAccess")
public class ValueKind {
    public final static ValueKind SINGLE = new ValueKind("a");
    public final static ValueKind RANDOM = new ValueKind("b");
    private final String name;

    public ValueKind(final String name) {
        this.name = name;
    }

    @Override
    public boolean equals(final Object object) {
        if (object == null) {
            return false;
        }
        if (!(object instanceof ValueKind)) {
            return false;
        }
        return TextUtils.equals(name, ((ValueKind) object).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

}
