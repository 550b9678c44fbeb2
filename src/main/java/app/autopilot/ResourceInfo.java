/*
 * Wraps an ApResource as a numeric type code and its value string.
 */
package app.autopilot;

import java.util.LinkedHashMap;
import java.util.Map;

import net.vallara.autopilot.facade.ApResource;

/**
 * 资源描述
 */
public class ResourceInfo {
    /**
     * 资源类型：
     * 1. 远程
     * 2. 本地
     */
    protected final int resourceType;

    protected final String value;

    public ResourceInfo(ApResource resource) {
        // Only ApResource LOCAL maps to 2; any other type, null included, maps to 1, which
        // toString prints as "remote".
        this.resourceType = ApResource.ResourceType.LOCAL.equals(resource.getResourceType()) ? 2 : 1;
        this.value = resource.getValue();
    }

    @Override
    public String toString() {
         // LinkedHashMap keeps insertion order, so the output reads like {value=x,
         // resourceType=local}.
         Map<Object, Object> map = new LinkedHashMap<>();
         map.put("value", value);
         map.put("resourceType", resourceType == 1 ? "remote": "local");
         return map.toString();
    }
}
