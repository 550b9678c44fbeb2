/*
 * Debug action that asks the AutopilotProvider singleton to dump the device id. Only while the app
 * is in the foreground does it post ShowDeviceIdRunnable to the main thread to show the toast.
 */
package net.vallara.autopilot.core.debug;

import android.content.Context;
import android.os.Bundle;

import net.vallara.autopilot.core.AutopilotProvider;
import net.vallara.autopilot.core.debug.DebugActionHandler;
import app.config.util.AppStateUtils;
import app.util.TaskScheduler;

/**
 * Dump device id toast
 */
class DeviceIdToastHandler extends DebugActionHandler {

    /**
     * Context used for the foreground check and, through ShowDeviceIdRunnable, for the preferences
     * lookup and the toast.
     */
    final Context context;

    DeviceIdToastHandler(DebugDeviceProvider whichClass, Context hostContext, Context context) {
        super(hostContext);
        this.context = context;
    }

    @Override
    public Bundle handle(Bundle bundle) {
        AutopilotProvider.getInstance().dumpDeviceId();

        if (AppStateUtils.isAppForeground(context)) TaskScheduler.runOnMain(new ShowDeviceIdRunnable(this));
        return null;
    }
}
