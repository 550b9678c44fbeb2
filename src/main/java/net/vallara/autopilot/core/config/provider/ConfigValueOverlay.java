/*
 * Wraps an already loaded ConfigValueProvider so reads come from its cache while each key actually
 * read is remembered. getOption and every getter inherited from the base class go through
 * getCachedValue, which copies each hit into overrideValues. getOptions merges those recorded
 * options over the wrapped provider's stored options, and a recorded option replaces a stored one
 * with the same key.
 */
package net.vallara.autopilot.core.config.provider;

import app.engine.model.OptionsReader;
import app.engine.task.TypeConstants;

import java.util.HashMap;
import java.util.Map;

public final class ConfigValueOverlay extends ConfigValueProvider {
    private final ConfigValueProvider baseProvider;
    //保留调用过的 Option 合集
    private HashMap<String, OptionsReader.Option> overrideValues = new HashMap<>();

    public ConfigValueOverlay(ConfigValueProvider cacheProvider) {
        super(cacheProvider.sdkConfig, cacheProvider.valueStorage, cacheProvider.moduleConfig, cacheProvider.configKeys);
        baseProvider = cacheProvider;
    }

    @Override
    public <T> T getOption(String configKey, TypeConstants<T> typeConstants) {
        return getCachedValue(configKey);
    }

    @Override
    public Map<String, OptionsReader.Option> getOptions() {
        Map<String, OptionsReader.Option> baseOptions = baseProvider.getCachedStore().getOptions();
        baseOptions.putAll(overrideValues);
        return baseOptions;
    }

    //获取Option缓存的同时，并且将 Option 记录到当前用户访问合集
    @Override
    protected <T> T getCachedValue(String key) {
        OptionsReader.Option option = baseProvider.cachedValues.get(key);
        if (option != null) {
            overrideValues.put(key, option);
            return (T) option.getValue();
        }
        return null;
    }

    /**
     * This runs before baseProvider and overrideValues are assigned, so touching either here would
     * throw NullPointerException.
     */
    @Override
    protected void initKeyTypes() {
        // 基类构造时会调用此方法；这里保持为空，值全部取自 baseProvider。
    }

    public ConfigValueProvider getBaseProvider() {
        return baseProvider;
    }
}
