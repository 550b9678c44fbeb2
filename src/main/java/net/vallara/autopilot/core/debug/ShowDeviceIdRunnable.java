/*
 * Main-thread task that reads "KEY_DEVICE_ID" from the debug preferences through the handler's
 * context. When the value is non-empty, it shows a short toast with its first two characters
 * followed by "...".
 */
package net.vallara.autopilot.core.debug;

import android.text.TextUtils;
import android.widget.Toast;

class ShowDeviceIdRunnable implements Runnable {
    final DeviceIdToastHandler handler;

    ShowDeviceIdRunnable(DeviceIdToastHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        String deviceId = DebugDeviceProvider.getPrefs(handler.context).getString("KEY_DEVICE_ID", "");
        if (!TextUtils.isEmpty(deviceId)) {
            Toast.makeText(handler.context, "device_id前两位为: " + deviceId.substring(0, 2) + "...", Toast.LENGTH_SHORT).show();
        }
    }
}
