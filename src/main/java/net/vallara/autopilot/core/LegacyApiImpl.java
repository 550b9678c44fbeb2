/*
 * Older option setters that write straight to the app preferences: the customer user id, which
 * TopicManager adds to each config request, and the SDK's silent flag. Each returns this so calls
 * can chain.
 */
package net.vallara.autopilot.core;

import android.content.Context;

import app.autopilot.LegacyApi;
import app.config.util.AppStateUtils;
import net.vallara.autopilot.core.config.StorageKeys;

/**
 * The older option setters: the customer user id the config requests carry, and the SDK's silent
 * flag, under which no consent is assumed.
 */
public final class LegacyApiImpl implements LegacyApi {
    private final Context context;

    public LegacyApiImpl(Context context) {
        this.context = context;
    }

    @Override
    public LegacyApi setCustomerUserId(Context context, String customerUserId) {
        // Uses the context passed in, not the one the constructor kept.
        AppStateUtils.getPrefs(context).edit()
                .putString(StorageKeys.getInstance().getCustomerUserIdKey(), customerUserId).apply();
        return this;
    }

    @Override
    public LegacyApi setSilent(Context context, boolean silent) {
        AppStateUtils.getPrefs(context).edit()
                .putBoolean("net.vallara.autopilot.silent", silent).apply();
        return this;
    }
}
