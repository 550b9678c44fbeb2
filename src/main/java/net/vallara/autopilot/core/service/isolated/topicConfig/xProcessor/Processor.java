package net.vallara.autopilot.core.service.isolated.topicConfig.xProcessor;

import net.vallara.autopilot.module.base.config.ModuleSnapshot;

/**
 * Processor reads a typed value for a key from a snapshot
 */

public interface Processor<T> {

    /**
     * get value of given Key
     * @param moduleSnapshot where Key and Value are
     * @param key the Key finding for Value
     * @return Value of given Key in given Snapshot
     */
    T get(ModuleSnapshot moduleSnapshot, String key);
}
