/*
 * Debug handler factory whose handler sets the AutopilotProvider session duration from the
 * bundle's "EXTRA_KEY_SESSION_DURATION_IN_MILLIS" long value, then returns null.
 */
package net.vallara.autopilot.core.debug;

import android.content.Context;
import android.os.Bundle;

import net.vallara.autopilot.core.AutopilotProvider;
import net.vallara.autopilot.core.debug.DebugActionHandler;
import net.vallara.autopilot.core.debug.DebugHandlerFactory;

public class SessionDurationProvider extends DebugHandlerFactory<DebugActionHandler> {
    @Override
    public DebugActionHandler createHandler(Context context) {
        return new DebugActionHandler(context) {
            @Override
            public Bundle handle(Bundle bundle) {
                // A null bundle or a missing key leaves 0, and setSessionDuration(0) is still
                // called; a bundle holding 60000 sets one minute.
                long durationMillis = 0;
                if (null != bundle && bundle.containsKey("EXTRA_KEY_SESSION_DURATION_IN_MILLIS")) {
                    durationMillis = bundle.getLong("EXTRA_KEY_SESSION_DURATION_IN_MILLIS");
                }
                AutopilotProvider.getInstance().setSessionDuration(durationMillis);
                return null;
            }
        };
    }
}
