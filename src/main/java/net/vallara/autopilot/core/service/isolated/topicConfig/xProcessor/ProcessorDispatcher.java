/*
 * Routes a typed lookup to the processor registered for the requested class, using a map built
 * once per dispatcher by ProcessorFactory.
 */
package net.vallara.autopilot.core.service.isolated.topicConfig.xProcessor;

import app.util.Logger;

import net.vallara.autopilot.module.base.config.ModuleSnapshot;

import java.util.Map;

public class ProcessorDispatcher {
    private final Map<Class, Processor> processors;

    {
        processors = ProcessorFactory.createProcessors();
    }

    @SuppressWarnings("unchecked")
    public <T> T get(ModuleSnapshot moduleSnapshot, String key, Class<T> type) {
        // The exact class object is the key, so a subclass or a primitive class such as
        // boolean.class finds no processor.
        Processor processor = processors.get(type);
        if (processor == null) {
            Logger.wtf("err: unsupported X type '%s', please upgrade the Autopilot SDK to the latest version.", type.getSimpleName());
            return null;
        }
        // Unchecked cast relies on the factory pairing each class with a processor producing that
        // type.
        return (T) processor.get(moduleSnapshot, key);
    }

}
