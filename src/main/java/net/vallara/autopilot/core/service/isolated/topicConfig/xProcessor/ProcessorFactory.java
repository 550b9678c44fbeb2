/*
 * Builds a fresh map from each supported value class to its processor: the three plain types use
 * the generic picker directly, while members and resources get wrapping processors.
 */
package net.vallara.autopilot.core.service.isolated.topicConfig.xProcessor;

import java.util.HashMap;
import java.util.Map;

import net.vallara.autopilot.core.def.ApMembers;
import net.vallara.autopilot.module.base.ApResource;

/**
 * ProcessorFactory is in charge of create instance of {@link Processor}
 */
final class ProcessorFactory {
    @SuppressWarnings("unchecked")
    static Map<Class, Processor> createProcessors() {
        Map<Class, Processor> processors = new HashMap<>();

        processors.put(Boolean.class, new BaseProcessor<Boolean>());

        processors.put(Double.class, new BaseProcessor<Double>());

        processors.put(String.class, new BaseProcessor<String>());


        // Callers must pass these exact types to the dispatcher; any class without an entry gets a
        // logged error and null.
        processors.put(ApMembers.class, new MembersProcessor());
        processors.put(ApResource.class, new ResourceProcessor());

        return processors;
    }
}
