package net.vallara.autopilot.core.def;

import android.content.Context;

import app.autopilot.base.CachedKey;
import app.autopilot.base.ModuleProvider;

/**
 * interface which defines basic actions of AutopilotLoader
 */

public interface AutopilotLoader extends ModuleProvider {
    /**
     * Apply this AutopilotLoader
     * @param context any {@link Context}
     * @param cachedKey cached key
     * @param registry another AutopilotLoader
     * @return result of applying
     */
    boolean apply(Context context, CachedKey cachedKey, AutopilotLoader registry );


    /**
     * Close current AutopilotLoader
     */
    void close();
}
