/*
 * Named result tag with value equality by name and five predefined constants.
 */
package app.autopilot.base.data;

import android.text.TextUtils;

public class ResultType {
    private final String name;

    public ResultType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof ResultType)) {
            return false;
        }
        ResultType other = (ResultType) obj;
        // Compared by name only, so new ResultType("a") equals EVENT_COUNT.
        return TextUtils.equals(name, other.name);
    }

    @Override
    public int hashCode() {
        // A null name passes equals but makes this call throw NullPointerException, so names used
        // as map keys must be non-null.
        return name.hashCode();
    }

    private static final String A = "a";
    private static final String C = "c";
    private static final String D = "d";
    private static final String E = "e";
    private static final String F = "f";

    /**
     * These constants are plain instances: an == check matches only the constant objects, while
     * equals also matches copies built from the same string.
     */
    public static final ResultType EVENT_COUNT = new ResultType(A);
    public static final ResultType SESSION_END = new ResultType(C);
    public static final ResultType BACKGROUND = new ResultType(D);
    public static final ResultType LAUNCH = new ResultType(E);
    public static final ResultType INITIAL_COMPLETED = new ResultType(F);
}
