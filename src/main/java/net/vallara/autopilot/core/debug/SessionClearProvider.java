/*
 * Debug handler factory whose handler tells the AutopilotProvider singleton to clear the session
 * on each call. It ignores the incoming bundle and returns null, so callers get no result back.
 */
package net.vallara.autopilot.core.debug;

import android.content.Context;
import android.os.Bundle;

import net.vallara.autopilot.core.AutopilotProvider;
import net.vallara.autopilot.core.debug.DebugActionHandler;
import net.vallara.autopilot.core.debug.DebugHandlerFactory;

public class SessionClearProvider extends DebugHandlerFactory<DebugActionHandler> {
    @Override
    public DebugActionHandler createHandler(Context context) {
        return new DebugActionHandler(context) {
            @Override
            public Bundle handle(Bundle bundle) {
                AutopilotProvider.getInstance().clearSession();
                return null;
            }
        };
    }
}
