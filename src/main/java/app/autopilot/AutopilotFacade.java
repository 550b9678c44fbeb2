/*
 * Deprecated static entry points that forward to the SDK: a remote-config request goes through a
 * content-provider call, and the other two go through a fresh LegacyApi from AutopilotSdk.
 */
package app.autopilot;

import android.content.Context;

import net.vallara.autopilot.core.AutopilotProvider;

import app.autopilot.util.ProviderCalls;

/**
 * AutopilotSDK 特性配置和设置
 */

@Deprecated
public class AutopilotFacade {
    @Deprecated
    public static void requestRemoteConfig(Context context) {
        ProviderCalls.call(context, AutopilotProvider.getUri(context), "CALL_REQUEST_REMOTE_CONFIG_FRAMEWORK", null, null);
    }

    @Deprecated
    public static void setCustomerUserId(Context context, String customerUserId) {
        // createApi builds a new api on each call with the SDK's stored context, while the context
        // argument is passed on separately to the setter.
        AutopilotSdk.getInstance().createApi().setCustomerUserId(context, customerUserId);
    }

    @Deprecated
    public static void setSilent(Context context, boolean silent) {
        AutopilotSdk.getInstance().createApi().setSilent(context, silent);
    }
}
