/*
 * An empty static hook: calling execute() at any time does nothing.
 */
package lib.core.commons.utils;

/**
 * The framework's startup step in the main process (HSApplication.onCreate). This app registers no
 * startup work, so there is nothing to run.
 */
public class StartupTask {

    public static void execute() {
    }
}
