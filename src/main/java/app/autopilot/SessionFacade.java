/*
 * Deprecated static hook that stops the session held by the AutopilotSdk singleton.
 */
package app.autopilot;

@Deprecated
public class SessionFacade {
    @Deprecated
    public static void endSession() {
        AutopilotSdk.getInstance().getSession().stop();
    }
}
