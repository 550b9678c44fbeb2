/*
 * Debug handler factory whose handler dumps the device id and may toast its prefix; getPrefs opens
 * the private "PREFS_AUTO_PILOT" preferences from which ShowDeviceIdRunnable reads the stored id.
 */
package net.vallara.autopilot.core.debug;

import android.content.Context;
import android.content.SharedPreferences;

import net.vallara.autopilot.core.debug.DebugActionHandler;
import net.vallara.autopilot.core.debug.DebugHandlerFactory;

public class DebugDeviceProvider extends DebugHandlerFactory<DebugActionHandler> {
    static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("PREFS_AUTO_PILOT", Context.MODE_PRIVATE);
    }

    @Override
    public DebugActionHandler createHandler(Context context) {
        return new DeviceIdToastHandler(this, context, context);
    }
}
