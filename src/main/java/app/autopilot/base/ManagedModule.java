/*
 * Module tagged with a CachedKey given at init.
 */
package app.autopilot.base;

import android.content.Context;

public abstract class ManagedModule extends Module {
    private CachedKey key;

    protected CachedKey getKey() {
        return key;
    }

    public final boolean initWith(Context context, CachedKey key) {
        // The key is replaced on every call, even when initOnce returns the stored result without
        // running onCreate again.
        this.key = key;
        return super.initOnce(context);
    }

    public abstract void onSetup();
}
