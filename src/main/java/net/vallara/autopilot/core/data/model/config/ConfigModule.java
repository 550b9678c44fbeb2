/*
 * Serves the three counters of IntCounterSource from ConfigUpdater values and hands each rule
 * result to that updater to apply configuration. The updater exists only after onCreate found a
 * ModuleConfig service, so every other method depends on that call having succeeded.
 */
package net.vallara.autopilot.core.data.model.config;

import net.vallara.autopilot.module.base.stats.IntCounterSource;
import net.vallara.autopilot.module.base.model.ModuleConfig;
import net.vallara.autopilot.module.base.feature.rule.result.ResultListener;
import net.vallara.autopilot.module.base.feature.rule.result.model.RuleResponse;

public final class ConfigModule extends IntCounterSource implements ResultListener {
    private ConfigUpdater updater;

    @Override
    public void applyPayload(RuleResponse result) {
        updater.applyConfig(result);
    }

    @Override
    public boolean onCreate() {
        ModuleConfig module = getService(ModuleConfig.class);
        if (module == null) {
            return false;
        }
        updater = new ConfigUpdater(module);
        return true;
    }

    /**
     * Each count falls back to a default when the stored value is null or zero. The default is 300
     * here and for the failure count, and 3600 for the total count.
     */
    @Override
    public int getSuccessCount() {
        return updater.getConnectTimeout();
    }

    @Override
    public int getFailureCount() {
        return updater.getReadTimeout();
    }

    @Override
    public int getTotalCount() {
        return updater.getCacheExpiry();
    }
}
