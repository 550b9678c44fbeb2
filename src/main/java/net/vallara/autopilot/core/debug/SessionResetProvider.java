/*
 * Debug handler factory whose handler asks the AutopilotProvider singleton to reset the session on
 * each call, ignoring the bundle and returning null. It differs from SessionClearProvider only in
 * calling resetSession instead of clearSession.
 */
package net.vallara.autopilot.core.debug;

import android.content.Context;
import android.os.Bundle;

import net.vallara.autopilot.core.AutopilotProvider;
import net.vallara.autopilot.core.debug.DebugActionHandler;
import net.vallara.autopilot.core.debug.DebugHandlerFactory;

public class SessionResetProvider extends DebugHandlerFactory<DebugActionHandler> {
    @Override
    public DebugActionHandler createHandler(Context context) {
        return new DebugActionHandler(context) {
            @Override
            public Bundle handle(Bundle bundle) {
                AutopilotProvider.getInstance().resetSession();
                return null;
            }
        };
    }
}
