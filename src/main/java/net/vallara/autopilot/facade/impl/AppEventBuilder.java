package net.vallara.autopilot.facade.impl;

import app.util.TaskScheduler;
import app.autopilot.ResourceProvider;
import net.vallara.autopilot.core.def.event.builder.ActionBuilder;
import net.vallara.autopilot.core.def.event.builder.ActionBuilderBase;
import net.vallara.autopilot.facade.ConfigStore;

import java.util.HashMap;
import java.util.Map;

/**
 * 实现App事件设置的接口
 */
public final class AppEventBuilder implements ConfigStore.Editor, ResourceProvider.ResourceBuilder {

    /**
     * Pending values by type. A later put with the same key and type replaces the earlier one.
     */
    static class EventParams {
        Map<String, String> strings = new HashMap<String, String>();
        Map<String, Double> doubles = new HashMap<String, Double>();
        Map<String, Boolean> booleans = new HashMap<String, Boolean>();
        Map<String, Integer> ints = new HashMap<String, Integer>();
    }

    private final ActionBuilder target;
    private final EventParams params;

    AppEventBuilder(ActionBuilderBase source) {
        target = source.getBuilder();
        params = new EventParams();
    }

    /**
     * The maps are copied at call time, so puts made after this call wait for the next commit or
     * clear.
     */
    private void flush(final boolean clear) {
        final Map<String, String> strings = new HashMap<String, String>(params.strings);
        final Map<String, Boolean> booleans = new HashMap<String, Boolean>(params.booleans);
        final Map<String, Double> doubles = new HashMap<String, Double>(params.doubles);
        final Map<String, Integer> ints = new HashMap<String, Integer>(params.ints);
        TaskScheduler.runOnDisk(new Runnable() {
            @Override
            public void run() {
                // Applied in this order: strings, booleans, doubles, ints. A key used under two
                // types reaches the target twice.
                for (Map.Entry<String, String> pair : strings.entrySet()) {
                    target.putString(pair.getKey(), pair.getValue());
                }

                for (Map.Entry<String, Boolean> pair : booleans.entrySet()) {
                    target.putBoolean(pair.getKey(), pair.getValue());
                }

                for (Map.Entry<String, Double> pair : doubles.entrySet()) {
                    target.putDouble(pair.getKey(), pair.getValue());
                }

                for (Map.Entry<String, Integer> pair : ints.entrySet()) {
                    target.putInt(pair.getKey(), pair.getValue());
                }

                // false for commit and true for clear. In both cases the values staged so far are
                // applied first.
                target.commit(clear);
            }
        });
    }

    @Override
    public void commit() {
        flush(false);
    }

    @Override
    public ConfigStore.Editor putInt(String key, int value) {
        // Only staged; nothing reaches the target until commit or clear.
        params.ints.put(key, value);
        return this;
    }

    @Override
    public ConfigStore.Editor putBoolean(String key, boolean value) {
        params.booleans.put(key, value);
        return this;
    }

    @Override
    public ConfigStore.Editor putString(String key, String value) {
        params.strings.put(key, value);
        return this;
    }

    @Override
    public void clear() {
        flush(true);
    }

    @Override
    public ConfigStore.Editor putDouble(String key, double value) {
        params.doubles.put(key, value);
        return this;
    }

    /**
     * The app's name for putInt: stages an int user property.
     */
    @Override
    public ResourceProvider.ResourceBuilder add(String key, int value) {
        putInt(key, value);
        return this;
    }

    /**
     * The app's name for commit.
     */
    @Override
    public void apply() {
        commit();
    }
}
