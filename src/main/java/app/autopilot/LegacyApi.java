/*
 * Deprecated user-id and silent-mode setters that return the api for chaining, plus a
 * ready-callback type.
 */
package app.autopilot;

import android.content.Context;

public interface LegacyApi {
    @Deprecated
    LegacyApi setCustomerUserId(Context context, String customerUserId);

    @Deprecated
    LegacyApi setSilent(Context context, boolean silent);


    /**
     * “配置 ready”的回调接口
     */
    interface LegacyReadyCallback {
        /**
         * 配置已可用的回调接口
         */
        void onReady();
    }

}
