/*
 * Names the phase of a case by a string value, compared by value in equals.
 */
package f.a.a.m.n.placement;

import android.text.TextUtils;

public class Phase {
    /**
     * The phase of a case read back from a store. It is not active.
     */
    public static final Phase DEFAULT = new Phase("a");
    public static final Phase PHASE_B = new Phase("b");
    public static final Phase PHASE_C = new Phase("c");

    private final String value;

    public Phase(String value) {
        this.value = value;
    }

    public boolean isActive() {
        // Checks identity, not equals: new Phase("b") equals PHASE_B yet returns false here, so
        // only the two constants count as active.
        return this == PHASE_B || this == PHASE_C;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        return obj instanceof Phase &&
                TextUtils.equals(value, ((Phase) obj).value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }
}
