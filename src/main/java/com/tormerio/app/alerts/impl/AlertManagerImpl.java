/*
 * init() does nothing, so calling it at any time, or more than once, has no effect.
 */
package com.tormerio.app.alerts.impl;

/**
 * In-app alerts, prepared by HSApplication in the main process. This app defines no alerts, so
 * there is nothing to prepare.
 */
public class AlertManagerImpl {

    public static void init() {
    }
}
