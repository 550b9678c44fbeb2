package net.vallara.autopilot.core.def;

import android.content.Context;

import app.autopilot.base.CachedKey;

import java.util.Collection;

/**
 * Registry of the autopilot library
 */

public abstract class AutopilotRegistry {

    /**
     * initializes the registry
     * @param context any {@link Context}
     * @param offline offline flag
     * @return result of initialization
     */
    public abstract boolean init(Context context, boolean offline);

    /**
     * get AutopilotLoader of current using
     * @return AutopilotLoader of current using
     */
    public abstract AutopilotLoader getCurrent();

    /**
     * get default AutopilotLoader
     * @return default AutopilotLoader
     */
    public abstract AutopilotLoader getDefault();

    /**
     * get fallback AutopilotLoader
     * @return AutopilotLoader
     */
    public abstract AutopilotLoader getFallback();

    /**
     * get AutopilotLoader for a specific {@link CachedKey}
     * @param cachedKey key
     * @return AutopilotLoader
     */
    public abstract AutopilotLoader getBy(CachedKey cachedKey);

    /**
     * get {@link ResourceKind} of specific {@link CachedKey}
     * @param cachedKey used to find {@link ResourceKind}
     * @return {@link ResourceKind} of specific {@link CachedKey}
     */
    public abstract ResourceKind findLocal(CachedKey cachedKey);

    /**
     * get all of AutopilotLoader
     * @return all of AutopilotLoader
     */
    public abstract Collection<AutopilotLoader> getAll();

    /**
     * get {@link ResourceKind} of specific {@link CachedKey}
     * @param cachedKey used to find {@link ResourceKind}
     * @return {@link ResourceKind} of specific {@link CachedKey}
     */
    public abstract ResourceKind findRemote(CachedKey cachedKey);
}
