/*
 * Looks up the variation data stored under a key in a module snapshot and returns one value from
 * it, logging a missing key, any failure while picking, and each returned value.
 */
package net.vallara.autopilot.core.service.isolated.topicConfig.xProcessor;

import app.util.Logger;

import net.vallara.autopilot.base.data.topic.x.TopicData;
import net.vallara.autopilot.base.data.topic.x.ValueKind;
import net.vallara.autopilot.base.data.topic.x.ValueList;
import net.vallara.autopilot.module.base.config.ModuleSnapshot;

/**
 * Base implementation of {@link Processor}
 */

public class BaseProcessor<T> implements Processor<T> {
    @Override
    public T get(ModuleSnapshot moduleSnapshot, String key) {
        T val = null;

        // Unchecked cast: the element type of the stored data is not verified here, only assumed
        // to match T.
        TopicData<T> variation = (TopicData<T>) moduleSnapshot.getConfigs().get(key);
        if (variation == null) {
            logMissingVariation(moduleSnapshot.getTopicId(), key);
            return null;
        }
        // Any exception while picking is logged; val then stays null and still passes through
        // logSuccess, so the caller gets null.
        try {
            val = pickValue(variation);
        } catch (Exception e) {
            Logger.wtfWithThrowable(e, "getVariation err occur, topicID: '%s' variationName: '%s' msg: X class type error",
                    moduleSnapshot.getTopicId(), key);
        }
        return logSuccess(moduleSnapshot.getTopicId(), key, val);
    }

    private static void logMissingVariation(String topic, String var) {
        Logger.wtf("getVariation error: variation '%s' is not found in topic '%s'.", var, topic);
    }


    // Single-kind values take the first item; otherwise an item is picked at random
    private static <T> T pickValue(TopicData<T> values) {
        T value;
        if (values.getKind() == ValueKind.SINGLE) {
            value = values.getValues().getItem(0);
        } else {
            // Math.random() lies in [0, 1), so the index stays within 0 to count minus 1; e.g. rnd
            // 0.73 with 3 items gives (int) 2.19 = 2.
            double rnd = Math.random();
            ValueList<T> items = values.getValues();
            value = items.getItem((int) (rnd * items.count()));
        }
        return value;
    }


    /**
     * Returns the value unchanged so get can log and return in one step.
     */
    private static <T> T logSuccess(String topicID, String variationName, T value) {
        Logger.debug("AP_App_Variation",
                "Get variation succeed, topicId = '%s', variationName = '%s', value = '%s'", topicID, variationName, value);
        return value;
    }

}
