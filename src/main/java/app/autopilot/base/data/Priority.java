package app.autopilot.base.data;

public class Priority {
    private final int level;

    /**
     * Holds an integer level, which is read back through getLevel().
     */
    public Priority(int level, String name) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }
}
