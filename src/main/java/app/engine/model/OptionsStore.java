package app.engine.model;

import app.engine.task.ConfigKeyTypes;
import app.engine.task.TypeConstants;

import java.util.Map;

/**
 * This OptionsReader is mutable
 */
public final class OptionsStore implements OptionsReader {
    private final Map<String, Option> options;
    private ConfigKeyTypes request;

    public OptionsStore(Map<String, Option> options) {
        this.options = options;
    }

    @Override
    public Integer getScreenWidthPx() {
        // Every typed getter returns null until setRequest supplies the keys.
        return request != null ? getOption(request.screenWidthPxKey(), TypeConstants.INTEGER_TYPE2) : null;
    }

    @Override
    public NamedSet getChannelInfo() {
        return request != null ? getOption(request.channelInfoKey(), TypeConstants.NAMED_SET_TYPE2) : null;
    }

    @Override
    public <T> T getOption(String name, TypeConstants<T> type) {
        Option option = options.get(name);
        // Null when the option is missing or was stored under another token. Tokens compare by
        // instance, so INTEGER_TYPE2 never matches INTEGER_TYPE.
        return option != null && option.getType().equals(type) ? (T) option.getValue() : null;
    }

    @Override
    public Map<String, Option> getOptions() {
        // Returns the same map the constructor received.
        return options;
    }

    @Override
    public Integer getScreenHeightPx() {
        return request != null ? getOption(request.screenHeightPxKey(), TypeConstants.INTEGER_TYPE2) : null;
    }

    @Override
    public Integer getScreenWidthDp() {
        return request != null ? getOption(request.screenWidthDpKey(), TypeConstants.INTEGER_TYPE2) : null;
    }

    @Override
    public Integer getScreenHeightDp() {
        return request != null ? getOption(request.screenHeightDpKey(), TypeConstants.INTEGER_TYPE2) : null;
    }

    public void setRequest(ConfigKeyTypes request) {
        this.request = request;
    }
}
