/*
 * Answers option lookups for a single upload request. It reads the JSON id, autopilot id and ap
 * uid from the StoreTask on every call and returns the fixed device id for its key. getOption
 * serves one key at a time, while getOptions builds a new map on each call that holds only the
 * values found.
 */
package net.vallara.autopilot.core.events.upload.batch;

import app.engine.model.NamedSet;
import app.engine.model.OptionsReader;
import app.engine.task.ConfigKeyTypes;
import app.engine.task.StoreTask;
import app.engine.task.TypeConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * Request options for one upload: three keys read from the store task, plus the device id given at
 * construction. The screen size and channel info getters always return null.
 */
public final class UploadRequestParams implements OptionsReader {

    private final StoreTask provider;
    private final String deviceId;
    /**
     * Supplies every key name that lookups compare against; each must be non-null, since equals is
     * called on it.
     */
    private final ConfigKeyTypes keyNames;

    UploadRequestParams(StoreTask provider, String deviceId, ConfigKeyTypes keyNames) {
        this.provider = provider;
        this.deviceId = deviceId;
        this.keyNames = keyNames;
    }

    private void putIfPresent(Map<String, Option> map, String key, Option option) {
        if (option == null) {
            return;
        }

        map.put(key, option);
    }

    /**
     * Returns null when the store has no value, so putIfPresent then leaves that key out of the
     * map.
     */
    private <T> Option<T> lookupParam(String key, TypeConstants<T> type) {
        T value = provider.getOption(key, type);
        if (value == null) {
            return null;
        }
        return new Option<>(key, value, type);
    }

    @Override
    public <T> T getOption(String key, TypeConstants<T> type) {
        // Keys are matched in this order and the first match wins; a null or unknown key reaches
        // the final return null.
        if (keyNames.uploadJsonIdKey().equals(key)) {
            return provider.getOption(keyNames.uploadJsonIdKey(), type);
        } else if (keyNames.uploadAutopilotIdKey().equals(key)) {
            return provider.getOption(keyNames.uploadAutopilotIdKey(), type);
        } else if (keyNames.uploadApUidKey().equals(key)) {
            return provider.getOption(keyNames.uploadApUidKey(), type);
        } else if (keyNames.getDeviceIdKey().equals(key)) {
            // The cast is unchecked, so the device id is returned whatever type was requested.
            return (T)deviceId;
        }
        return null;
    }

    @Override
    public Map<String, Option> getOptions() {
        Map<String, Option> map = new HashMap<>();

        putIfPresent(map, keyNames.uploadJsonIdKey(), lookupParam(keyNames.uploadJsonIdKey(), TypeConstants.STRING_TYPE2));
        // The autopilot id is read as an integer; the JSON id and the ap uid are read as strings.
        putIfPresent(map, keyNames.uploadAutopilotIdKey(), lookupParam(keyNames.uploadAutopilotIdKey(), TypeConstants.INTEGER_TYPE2));
        putIfPresent(map, keyNames.uploadApUidKey(), lookupParam(keyNames.uploadApUidKey(), TypeConstants.STRING_TYPE2));

        // The device id is never read from the store, and a null one leaves its key out of the
        // map.
        if (deviceId != null) {
            map.put(keyNames.getDeviceIdKey(), new Option<>(keyNames.getDeviceIdKey(), deviceId, TypeConstants.STRING_TYPE2));
        }

        return map;
    }

    @Override
    public Integer getScreenWidthPx() {
        return null;
    }

    @Override
    public NamedSet getChannelInfo() {
        return null;
    }

    @Override
    public Integer getScreenHeightPx() {
        return null;
    }

    @Override
    public Integer getScreenWidthDp() {
        return null;
    }

    @Override
    public Integer getScreenHeightDp() {
        return null;
    }
}
