/*
 * Answers topic permission checks by forwarding them to a RuleChecker, which onCreate builds from
 * the ConfigSource service, and passes server rule responses to that checker. onCreate must
 * succeed before any other call, because checker stays null until then.
 */
package net.vallara.autopilot.core.cache.model.rule;

import net.vallara.autopilot.module.base.internal.component.config.ConfigSource;
import net.vallara.autopilot.module.base.internal.component.sync.ResultListener;
import net.vallara.autopilot.module.base.internal.component.sync.response.RuleResponse;

/**
 *  The ConfigRuleModel class is an implementation of {@link RuleModel}, delegating to {@link RuleChecker}.
 **/
public final  class ConfigRuleModel extends RuleModel implements ResultListener {

    private RuleChecker checker;

    @Override
    public void onResponse(RuleResponse response) {
        // The checker ignores the response when it already has a targeting.
        checker.loadConfig(response);
    }

    @Override
    public boolean onCreate() {
        ConfigSource source = getService(ConfigSource.class);
        if(source == null) {
            // Returning false leaves checker null, so the module cannot be used.
            return false;
        }
        this.checker = new RuleChecker(source);
        return true;
    }

    @Override
    public boolean isAllowed(String storageId) {
        return checker.isAllowed(storageId);
    }

    @Override
    public boolean isAllowedWithSub(String storageId, String subFilter) {
        return checker.isAllowedWithSub(storageId, subFilter);
    }

    /**
     * The checker and the configs it has cached stay in place.
     */
    @Override
    public void release() {}
}
