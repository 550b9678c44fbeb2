/*
 * Keyed module that forwards getModule and getService to a provider given at init.
 */
package app.autopilot.base;

import android.content.Context;

public abstract class ProviderModule extends ManagedModule implements ModuleProvider {
    private ModuleProvider provider;

    @Override
    public final <T extends DataRepository> T getModule(Class<T> moduleClass) {
        // Returns null until the three-argument initWith has set a provider; the inherited
        // two-argument initWith leaves it null.
        return provider != null ? provider.getModule(moduleClass) : null;
    }

    @Override
    public final <T extends Module> T getService(Class<T> serviceClass) {
        return provider != null ? provider.getService(serviceClass) : null;
    }

    public final boolean initWith(Context context, CachedKey key, ModuleProvider provider) {
        this.provider = provider;
        return super.initWith(context, key);
    }
}
