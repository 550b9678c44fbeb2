package net.vallara.autopilot.core.cache.model.rule;

import app.autopilot.base.ProviderModule;

/**
 *  The RuleModel class is for checking topics against the rule configs.
 **/
public abstract class RuleModel extends ProviderModule {

    /**
     * In ConfigRuleModel, an empty topicId gives false.
     */
    public abstract boolean isAllowed(String topicId);
    public abstract boolean isAllowedWithSub(String topicId, String subFilter);

}
