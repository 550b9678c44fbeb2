package app.autopilot.base.data;

public class Priority {
    private final int code;

    /**
     * Holds the request's status code (200 for success), which is read back through getCode().
     */
    public Priority(int code, String message) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
