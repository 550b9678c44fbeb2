/*
 * Identifies where a Placement came from by one string value, compared with TextUtils.equals.
 */
package f.a.a.m.n.placement;

import android.text.TextUtils;

/**
 * Placement的来源.
 */
public class Origin {
    public static final Origin DEFAULT = new Origin("a");

    private final String value;

    public Origin(String value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        return obj instanceof Origin &&
                TextUtils.equals(value, ((Origin) obj).value);
    }

    @Override
    public int hashCode() {
        // Needs a non-null value; equal origins share that value, so their hashes agree.
        return value.hashCode();
    }
}
