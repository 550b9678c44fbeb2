package app.autopilot;

import net.vallara.autopilot.facade.ModuleStatus;

/**
 * The state of a topic's config: isReady() once a case for the topic is stored.
 */
public interface ConfigStatus extends ModuleStatus {
}
