/*
 * Serves options from a map held by reference and resolves the screen-size and channel getters
 * through keys that setKeys supplies later, each going through getOption.
 */
package app.engine.model;

import app.engine.task.ConfigKeyTypes;
import app.engine.task.TypeConstants;

import java.util.Map;

/**
 * This OptionsReader is mutable
 */
public final class OptionsStore implements OptionsReader {
    private final Map<String, Option> options;
    private ConfigKeyTypes keys;

    public OptionsStore(Map<String, Option> options) {
        // The map is stored as passed, so changes the caller makes to it later are seen by every
        // getter.
        this.options = options;
    }

    @Override
    public Integer getScreenWidthPx() {
        // Every typed getter returns null until setKeys supplies the keys.
        return keys != null ? getOption(keys.screenWidthPxKey(), TypeConstants.INTEGER_TYPE2) : null;
    }

    @Override
    public NamedSet getChannelInfo() {
        return keys != null ? getOption(keys.channelInfoKey(), TypeConstants.NAMED_SET_TYPE2) : null;
    }

    @Override
    public <T> T getOption(String name, TypeConstants<T> type) {
        Option option = options.get(name);
        // TypeToken defines no equals, so this matches by identity; a missing key or another token
        // yields null, e.g. a value stored under LONG_TYPE2 read with INTEGER_TYPE2.
        return option != null && option.getType().equals(type) ? (T) option.getValue() : null;
    }

    @Override
    public Map<String, Option> getOptions() {
        return options;
    }

    @Override
    public Integer getScreenHeightPx() {
        return keys != null ? getOption(keys.screenHeightPxKey(), TypeConstants.INTEGER_TYPE2) : null;
    }

    @Override
    public Integer getScreenWidthDp() {
        return keys != null ? getOption(keys.screenWidthDpKey(), TypeConstants.INTEGER_TYPE2) : null;
    }

    @Override
    public Integer getScreenHeightDp() {
        return keys != null ? getOption(keys.screenHeightDpKey(), TypeConstants.INTEGER_TYPE2) : null;
    }

    public void setKeys(ConfigKeyTypes keys) {
        this.keys = keys;
    }
}
