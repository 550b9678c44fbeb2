/*
 * Reads three integer settings from a ModuleConfig with fixed defaults, and writes slots, capacity
 * and rank from a rule result back through the config's builder.
 */
package net.vallara.autopilot.core.data.model.config;

import f.a.a.m.n.config.AppConfig;
import f.a.a.m.n.config.ConfigHolder;
import net.vallara.autopilot.module.base.model.ModuleConfig;
import net.vallara.autopilot.module.base.feature.rule.result.model.RuleResponse;

public final class ConfigUpdater {
    private final ModuleConfig store;

    ConfigUpdater(ModuleConfig store) {
        this.store = store;
    }

    /**
     * Zero counts as unset, so a stored 0 can't be read back. For example, getWeight() returning 0
     * or null makes getConnectTimeout return 300.
     */
    private int valueOrDefault(Integer value, int defaultValue) {
        if (value == null || value == 0) {
            return defaultValue;
        }
        return value;
    }

    int getConnectTimeout() {
        return valueOrDefault(store.getWeight(), 300);
    }

    int getReadTimeout() {
        return valueOrDefault(store.getLimit(), 300);
    }

    int getCacheExpiry() {
        return valueOrDefault(store.getRetryLimit(), 3600);
    }

    public void applyConfig(RuleResponse result) {
        ConfigHolder config = result.getConfigHolder();
        // A result with no ConfigHolder changes nothing, and no builder is created.
        if (config == null) {
            return;
        }
        ModuleConfig.Builder builder = store.toBuilder();
        AppConfig appConfig = config.getConfig();
        if (appConfig != null) {
            // Each field is set only when present, so a missing value leaves that field of the
            // builder untouched.
            Integer slots = appConfig.getSlots();
            if (slots != null) {
                builder.setSlots(slots);
            }
            Integer capacity = appConfig.getCapacity();
            if (capacity != null) {
                builder.setCapacity(capacity);
            }
            Integer rank = appConfig.getRank();
            if (rank != null) {
                builder.setRank(rank);
            }
        }
        // Reached whenever the holder is non-null, even when its AppConfig is null and no setter
        // ran.
        builder.apply();
    }
}
