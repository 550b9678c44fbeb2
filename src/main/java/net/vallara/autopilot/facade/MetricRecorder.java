package net.vallara.autopilot.facade;

/**
 * number is a boxed Double, so a null can be passed; what happens then depends on the
 * implementation.
 */
public interface MetricRecorder {
    /**
     * Record the value of a data name.
     *
     * @param key    the name of the data.
     * @param number a double-number.
     */
    void record(final String key, final Double number);
}
