package app.autopilot.base;

/**
 * 日志设置的接口
 */
public interface Logger {
    /**
     * 记录各种信息
     */
    void log(int level, String tag, String message);

    /**
     * 记录异常和信息
     */
    void logError(String message, Throwable error);
}
