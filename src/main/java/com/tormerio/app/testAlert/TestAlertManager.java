/*
 * Holds one shared manager whose start() has an empty body, so calling it any number of times has
 * no effect.
 */
package com.tormerio.app.testAlert;

/**
 * Test alerts, started by HSApplication in the main process. This app defines no test alerts, so
 * starting shows nothing.
 */
public class TestAlertManager {
    private static final TestAlertManager INSTANCE = new TestAlertManager();

    public static TestAlertManager getInstance() {
        return INSTANCE;
    }

    public void start() {
    }
}
