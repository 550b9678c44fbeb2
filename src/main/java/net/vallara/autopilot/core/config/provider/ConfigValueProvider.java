/*
 * Loads a fixed set of configuration keys into an in-memory option map and serves later reads from
 * that map. The constructor runs initKeyTypes, which calls getOption for each key. getOption picks
 * a source per key: StoreTask, SessionEditor or a constant, with some keys gated by module
 * settings. It caches any non-null result in cachedValues. For some keys a loaded value is kept
 * only while the cache time has not expired, or when it differs from the copy in the stored
 * OptionsStore; the expiry is tested once per instance. The typed getters and getCachedValue only
 * read the cache and never load.
 */
package net.vallara.autopilot.core.config.provider;

import android.text.TextUtils;

import app.engine.model.NamedSet;
import app.engine.model.OptionsReader;
import app.engine.model.OptionsStore;
import app.engine.editor.SessionEditor;
import app.engine.task.ConfigKeyTypes;
import app.engine.task.StoreTask;
import app.engine.task.TypeConstants;
import net.vallara.autopilot.module.base.service.state.settings.ModuleSettings;
import net.vallara.autopilot.module.base.util.ExpiryUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * ConfigValueProvider，配置值提供者：按配置键从 StoreTask 或 SessionEditor 读取值，并缓存已读取的 Option
 */
public class ConfigValueProvider implements OptionsReader {
    /**
     * 配置键定义
     */
    protected final ConfigKeyTypes configKeys;
    protected final StoreTask sdkConfig;
    protected final SessionEditor valueStorage;
    /**
     * 当前模块配置属性
     */
    protected final ModuleSettings moduleConfig;

    private OptionsStore cachedStore;
    /**
     * Keyed by config key. getOption fills it, getCachedValue reads it, and getOptions returns
     * this same live map, so callers see later loads.
     */
    protected HashMap<String, OptionsReader.Option> cachedValues;
    /**
     * Null until first tested; after that it holds the single expiry result for the rest of this
     * instance's life, with true meaning the cache time has not passed.
     */
    private Boolean cacheExpired;

    ConfigValueProvider(StoreTask storeTask, SessionEditor sessionEditor, ModuleSettings moduleSettings, ConfigKeyTypes keyTypes) {
        cachedValues = new HashMap<>();
        sdkConfig = storeTask;
        valueStorage = sessionEditor;
        moduleConfig = moduleSettings;
        configKeys = keyTypes;
        // Called last, so every field it reads is already set; a subclass override runs before
        // that subclass's own fields are assigned.
        initKeyTypes();
    }

    /**
     * Null-safe equality: the same reference or both null counts as equal, exactly one null does
     * not, and otherwise equals decides.
     */
    private <T> boolean isEqualValue(T value1, T value2) {
        if (value1 == value2) {
            return true;
        }
        if (value1 == null || value2 == null) {
            return false;
        }
        return value1.equals(value2);
    }

    private boolean isCacheValid() {
        if (cacheExpired == null) {
            // Example: if isExpired reports true for the stored cache time, this stores false, and
            // from then on changed-only loads keep only values that differ.
            cacheExpired = !ExpiryUtils.isExpired(moduleConfig.getCacheTime(), System.currentTimeMillis());
        }
        return cacheExpired;
    }

    private <T> Option<T> loadLocalValue(String configKey, TypeConstants<T> typeConstants) {
        // The raw cast lets any TypeConstants pass through to SessionEditor; a null read means
        // nothing is stored, so no Option is built.
        Object value = valueStorage.getOption(configKey, (TypeConstants) typeConstants);
        if (value == null) {
            return null;
        }
        //noinspection unchecked
        return new Option<>(configKey, (T) value, typeConstants);
    }

    private <T> Option<T> loadChangedLocalValue(String configKey, TypeConstants<T> typeConstants) {
        Option<T> option = loadLocalValue(configKey, typeConstants);
        if (option == null) {
            return null;
        }
        T staleValue = getCachedStore().getOption(configKey, (TypeConstants<T>) typeConstants);
        T newValue = option.getValue();
        // While the cache is valid, the loaded value is always kept. Once it is not, the value is
        // kept only if it differs: stored "a" and loaded "a" gives null, while loaded "b" gives
        // the Option.
        if (isCacheValid() || !isEqualValue(staleValue, newValue)) {
            return option;
        }
        return null;
    }

    private <T> Option<T> loadRemoteChangedValue(String configKey, TypeConstants<T> typeConstants) {
        Option<T> option = loadRemoteValue(configKey, typeConstants);
        if (option == null) {
            return null;
        }
        T staleValue = getCachedStore().getOption(configKey, (TypeConstants<T>) typeConstants);
        T newValue = option.getValue();
        // Same keep rule as the local variant, but the value comes from StoreTask.
        if (isCacheValid() || !isEqualValue(staleValue, newValue)) {
            return option;
        }
        return null;
    }

    private <T> Option<T> loadRemoteValue(String configKey, TypeConstants<T> typeConstants) {
        // Reads StoreTask with no comparison against the stored copy.
        Object value = sdkConfig.getOption(configKey, typeConstants);
        if (value == null) {
            return null;
        }
        //noinspection unchecked
        return new Option<>(configKey, (T) value, typeConstants);
    }

    public String getDeviceId() {
        return (String) getCachedValue(configKeys.getDeviceIdKey());
    }

    @Override
    public Integer getScreenHeightPx() {
        return (Integer) getCachedValue(configKeys.getHeightKey());
    }

    @Override
    public Integer getScreenHeightDp() {
        return (Integer) getCachedValue(configKeys.getDensityKey());
    }

    @Override
    public Integer getScreenWidthDp() {
        return (Integer) getCachedValue(configKeys.getQualityKey());
    }

    @Override
    public NamedSet getChannelInfo() {
        return (NamedSet) getCachedValue(configKeys.getFormatKey());
    }

    @Override
    public Integer getScreenWidthPx() {
        return (Integer) getCachedValue(configKeys.getWidthKey());
    }

    @Override
    public Map<String, Option> getOptions() {
        // Returns the cache map itself, not a copy.
        return cachedValues;
    }

    @Override
    public <T> T getOption(String configKey, TypeConstants<T> typeConstants) {
        Option option = null;
        // Install identity keys always take the current StoreTask value.
        if (configKeys.getDeviceIdKey().equals(configKey) || configKeys.getInstallVersionCodeKey().equals(configKey)
                || configKeys.getInstallVersionNameKey().equals(configKey) || configKeys.getInstallSourceKey().equals(configKey)) {
            option = loadRemoteValue(configKey, typeConstants);
        } else if (configKeys.getOsVersionKey().equals(configKey) || configKeys.getDeviceModelKey().equals(configKey)
                || configKeys.getTabletKey().equals(configKey) || configKeys.getDeviceBrandKey().equals(configKey)
                || configKeys.getCountryKey().equals(configKey) || configKeys.getLanguageKey().equals(configKey)
                || configKeys.getRegionKey().equals(configKey) || configKeys.getTimeZoneKey().equals(configKey)
                || configKeys.getInstallTimeKey().equals(configKey) || configKeys.getCarrierKey().equals(configKey)
                || configKeys.getAppVersionCodeKey().equals(configKey) || configKeys.getNetworkTypeKey().equals(configKey)
                || configKeys.getAppVersionNameKey().equals(configKey) || configKeys.getQualityKey().equals(configKey)
                || configKeys.getHeightKey().equals(configKey) || configKeys.getWidthKey().equals(configKey)
                || configKeys.getDensityKey().equals(configKey) || configKeys.getPackageNameKey().equals(configKey)
                || configKeys.getSdkVersionKey().equals(configKey) || configKeys.getManufacturerKey().equals(configKey)
                || configKeys.getPlatformKey().equals(configKey) || configKeys.getFormatKey().equals(configKey)
                || configKeys.getOsApiLevelKey().equals(configKey) || configKeys.getLaunchCountKey().equals(configKey)
                || configKeys.getScreenSizeKey().equals(configKey) || configKeys.getLastUpdateTimeKey().equals(configKey)
                || configKeys.getCustomerUserIdKey().equals(configKey)) {
            // Device and app attribute keys take the StoreTask value only under the
            // valid-or-changed rule.
            option = loadRemoteChangedValue(configKey, typeConstants);
        } else if (configKeys.getAdvertisingIdKey().equals(configKey) || configKeys.getAndroidIdKey().equals(configKey)) {
            // getDeviceId reads only the cache, so these two IDs load only if the device ID was
            // already cached and is empty or null; initKeyTypes loads the device ID first for that
            // reason.
            if (TextUtils.isEmpty(getDeviceId())) {
                option = loadRemoteValue(configKey, typeConstants);
            }
        } else if (configKeys.getUserPropertiesKey().equals(configKey) || configKeys.getSessionIdKey().equals(configKey)) {
            // User properties and the session ID come from SessionEditor under the
            // valid-or-changed rule; the local tag below is read with no comparison.
            option = loadChangedLocalValue(configKey, typeConstants);
        } else if (configKeys.getLocalTagKey().equals(configKey)) {
            option = loadLocalValue(configKey, typeConstants);
        } else if (configKeys.getDurationKey().equals(configKey)) {
            Double placementDuration = moduleConfig.getDoubleValue();
            // A missing or negative module value, e.g. -1.0, returns null before any load, and
            // nothing is cached for this key.
            if (placementDuration == null || placementDuration < 0) {
                return null;
            }
            option = loadLocalValue(configKey, typeConstants);
        } else if (configKeys.getFirstSessionKey().equals(configKey)) {
            // Any override value suppresses this key; otherwise the cached value is the constant
            // true and nothing is read from storage.
            if (moduleConfig.getOverrideValue() != null) {
                return null;
            }
            //noinspection unchecked
            option = new Option(configKey, true, TypeConstants.BOOLEAN_TYPE2);
        }

        // A null option leaves any earlier cache entry for this key as it was; this includes keys
        // that match no branch.
        if (option == null) {
            return null;
        }
        // The cast to T is unchecked, so a TypeConstants that does not match the stored type can
        // surface as a ClassCastException at the caller.
        cachedValues.put(configKey, option);
        return (T) option.getValue();
    }

    /**
     * Created lazily. Without a stored copy an empty store is used, so every earlier value
     * compares as null and counts as changed. setKeys is applied once, to whichever store is
     * chosen.
     */
    protected OptionsStore getCachedStore() {
        if (cachedStore == null) {
            OptionsStore source = moduleConfig.getStore();
            if (source != null) {
                cachedStore = source;
            } else {
                cachedStore = new OptionsStore(new HashMap<>());
            }
            cachedStore.setKeys(configKeys);
        }
        return cachedStore;
    }

    /**
     * Order matters: the device ID is loaded before the advertising and Android IDs so their
     * empty-device-ID check can see it. The type passed here decides how each key is read and
     * cast.
     */
    protected void initKeyTypes() {
        getOption(configKeys.getInstallTimeKey(), TypeConstants.LONG_TYPE2);
        getOption(configKeys.getDeviceIdKey(), TypeConstants.STRING_TYPE2);
        getOption(configKeys.getAdvertisingIdKey(), TypeConstants.STRING_TYPE2);
        getOption(configKeys.getAndroidIdKey(), TypeConstants.STRING_TYPE2);
        getOption(configKeys.getOsVersionKey(), TypeConstants.STRING_TYPE2);
        getOption(configKeys.getDeviceModelKey(), TypeConstants.STRING_TYPE2);
        getOption(configKeys.getTabletKey(), TypeConstants.BOOLEAN_TYPE2);
        getOption(configKeys.getPackageNameKey(), TypeConstants.STRING_TYPE2);
        getOption(configKeys.getSdkVersionKey(), TypeConstants.STRING_TYPE2);
        getOption(configKeys.getUserPropertiesKey(), TypeConstants.KEYED_GROUP_TYPE2);
        getOption(configKeys.getInstallVersionCodeKey(), TypeConstants.INTEGER_TYPE2);
        getOption(configKeys.getDeviceBrandKey(), TypeConstants.STRING_TYPE2);
        getOption(configKeys.getCountryKey(), TypeConstants.STRING_TYPE2);
        getOption(configKeys.getReservedKey(), TypeConstants.STRING_TYPE2);
        getOption(configKeys.getRegionKey(), TypeConstants.STRING_TYPE2);
        getOption(configKeys.getLanguageKey(), TypeConstants.STRING_TYPE2);
        getOption(configKeys.getInstallVersionNameKey(), TypeConstants.STRING_TYPE2);
        getOption(configKeys.getInstallSourceKey(), TypeConstants.STRING_TYPE2);
        getOption(configKeys.getTimeZoneKey(), TypeConstants.STRING_TYPE2);
        getOption(configKeys.getCarrierKey(), TypeConstants.STRING_TYPE2);
        getOption(configKeys.getAppVersionCodeKey(), TypeConstants.INTEGER_TYPE2);
        getOption(configKeys.getSessionIdKey(), TypeConstants.STRING_TYPE2);
        getOption(configKeys.getNetworkTypeKey(), TypeConstants.STRING_TYPE2);
        getOption(configKeys.getAppVersionNameKey(), TypeConstants.STRING_TYPE2);
        getOption(configKeys.getDurationKey(), TypeConstants.DOUBLE_TYPE2);
        getOption(configKeys.getFirstSessionKey(), TypeConstants.BOOLEAN_TYPE2);
        getOption(configKeys.getLocalTagKey(), TypeConstants.STRING_TYPE2);
        getOption(configKeys.getQualityKey(), TypeConstants.INTEGER_TYPE2);
        getOption(configKeys.getHeightKey(), TypeConstants.INTEGER_TYPE2);
        getOption(configKeys.getWidthKey(), TypeConstants.INTEGER_TYPE2);
        getOption(configKeys.getDensityKey(), TypeConstants.INTEGER_TYPE2);
        getOption(configKeys.getPlatformKey(), TypeConstants.STRING_TYPE2);
        getOption(configKeys.getManufacturerKey(), TypeConstants.STRING_TYPE2);
        getOption(configKeys.getFormatKey(), TypeConstants.NAMED_SET_TYPE2);
        getOption(configKeys.getScreenSizeKey(), TypeConstants.DOUBLE_TYPE2);
        getOption(configKeys.getLaunchCountKey(), TypeConstants.INTEGER_TYPE2);
        getOption(configKeys.getOsApiLevelKey(), TypeConstants.INTEGER_TYPE2);
        getOption(configKeys.getLastUpdateTimeKey(), TypeConstants.LONG_TYPE2);
        getOption(configKeys.getCustomerUserIdKey(), TypeConstants.STRING_TYPE2);
    }

    /**
     * Never loads anything, so a key that getOption did not cache yields null.
     */
    protected <T> T getCachedValue(String key) {
        Option option = cachedValues.get(key);
        if (option != null) {
            return (T) option.getValue();
        }
        return null;
    }
}
