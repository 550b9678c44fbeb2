/*
 * Wraps a mode string in one of five shared constants. fromValue maps a case-sensitive string to
 * the matching constant, and anything else to modeA. Two instances are equal when their strings
 * match.
 */
package net.vallara.autopilot.facade;

import android.text.TextUtils;

/**
 * ModeType is the wrapper of version(AKA Mode).
 */
public class ModeType {
    public static final ModeType modeA = new ModeType("a");
    public static final ModeType modeB = new ModeType("b");
    public static final ModeType modeC = new ModeType("c");
    public static final ModeType modeD= new ModeType("d");
    public static final ModeType modeE= new ModeType("e");

    private final String value;

    /**
     * Private, so only the five constants exist.
     */
    private ModeType(String value) {
        this.value = value;
    }

    /**
     * Gets mode type by assign experiment
     *
     * @param exp String[Case Sensitive]
     * @return ModeType Obj
     */
    public static ModeType fromValue(final String exp) {
        // A null argument throws NullPointerException from the String switch. "a", "B" or any
        // other unlisted value yields modeA.
        switch (exp) {
            case "b":
                return modeB;
            case "c":
                return modeC;
            case "d":
                return modeD;
            case "e":
                return modeE;
            default:
                return modeA;
        }
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == null) {
            return false;
        }
        // TextUtils.equals compares the wrapped strings and tolerates null.
        if (o instanceof ModeType && TextUtils.equals(value, ((ModeType) o).value)) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same string equals compares, keeping the two consistent.
        return value.hashCode();
    }
}
