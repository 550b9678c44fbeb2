package net.vallara.autopilot.core;

import android.content.Context;

import app.autopilot.LegacyApi;
import app.config.util.AppStateUtils;
import net.vallara.autopilot.core.config.StorageKeys;

/**
 * The older option setters. The string option is the customer user id the config requests carry;
 * the boolean option is the SDK's silent flag, under which no consent is assumed.
 */
public final class LegacyApiImpl implements LegacyApi {
    private final Context context;

    public LegacyApiImpl(Context context) {
        this.context = context;
    }

    @Override
    public LegacyApi setStringOption(Context context, String stringValue) {
        AppStateUtils.getPrefs(context).edit()
                .putString(StorageKeys.getInstance().getCustomerUserIdKey(), stringValue).apply();
        return this;
    }

    @Override
    public LegacyApi setBooleanOption(Context context, boolean booleanValue) {
        AppStateUtils.getPrefs(context).edit()
                .putBoolean("net.vallara.autopilot.silent", booleanValue).apply();
        return this;
    }
}
