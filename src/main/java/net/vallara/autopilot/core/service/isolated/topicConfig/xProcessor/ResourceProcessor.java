/*
 * Turns resource data found under a key into an ApResource holding its value, its alias and
 * whether it is local or remote.
 */
package net.vallara.autopilot.core.service.isolated.topicConfig.xProcessor;

import net.vallara.autopilot.base.data.topic.x.ResourceType;
import net.vallara.autopilot.base.data.topic.x.ResourceValue;
import net.vallara.autopilot.module.base.ApResource;
import net.vallara.autopilot.module.base.config.ModuleSnapshot;

/**
 * Processor for ApResource
 */

public final class ResourceProcessor extends BaseProcessor<ApResource> {

    /**
     * Does the lookup and value pick; this class only converts the ResourceValue it returns.
     */
    private final BaseProcessor<ResourceValue> baseProcessor;

    public ResourceProcessor() {
        baseProcessor = new BaseProcessor<>();
    }

    @Override
    public ApResource get(ModuleSnapshot moduleSnapshot, String key) {
        ResourceValue resourceValue = baseProcessor.get(moduleSnapshot, key);
        // Null from a missing key or failed pick is returned as is, so no ApResource is built.
        if (resourceValue == null) {
            return null;
        }
        // Only the local type (LOCAL) maps to LOCAL. Any other type, including null, is treated as
        // REMOTE.
        ApResource.Location location = ResourceType.LOCAL.equals(resourceValue.getType()) ? ApResource.Location.LOCAL : ApResource.Location.REMOTE;
        // Value and alias pass through unchanged; only the type is reduced to the two locations.
        return new ApResource(resourceValue.getValue(), resourceValue.getAlias(), location);
    }

}
