package net.vallara.autopilot.core.cache.model.rule;

import android.text.TextUtils;

import f.a.a.m.n.config.Report;
import f.a.a.m.n.config.Targeting;
import net.vallara.autopilot.module.base.internal.component.config.ConfigSource;
import net.vallara.autopilot.module.base.internal.component.sync.response.RuleResponse;

/**
 *  The RuleChecker class checks rules with the configs from the source, using {@link RuleEvaluator}.
 *  The configs are cached after the first read.
 **/
public final  class RuleChecker {

    private final ConfigSource source;
    /**
     * A null result from the source is not cached, so the source is asked again on each call until
     * it returns a value. Once set, a value is never reloaded, so later source changes go unseen.
     */
    private volatile Targeting ruleCache;
    private volatile Report configCache;
    private volatile Double threshold;

    RuleChecker(ConfigSource source) {
        this.source = source;
    }

    /**
     * Two threads may both load at once. Both read the same source, and the last write stands.
     */
    private Double getThreshold() {
        if(threshold != null) {
            return threshold;
        }
        threshold = source.getThreshold();
        return threshold;
    }

    private Report getRules() {
        if(configCache != null) {
            return configCache;
        }
        configCache = source.getReport();
        return configCache;
    }

    private Targeting getConfig() {
        if(ruleCache != null) {
            return ruleCache;
        }
        ruleCache = source.getTargeting();
        return ruleCache;
    }

    private boolean checkRuleCountry(String rule) {
        // An empty rule is denied before any source read.
        if(TextUtils.isEmpty(rule)) {
            return false;
        }
        Report filter = getRules();
        Double threshold = getThreshold();
        // With no report or no threshold, the rule is allowed.
        if(filter == null || threshold == null) {
            return true;
        }
        return RuleEvaluator.checkRule(rule, filter, threshold);
    }

    private boolean checkCountryRule(String rule, String country) {
        if(TextUtils.isEmpty(rule) || TextUtils.isEmpty(country)) {
            return false;
        }
        Report filter = getRules();
        Double threshold = getThreshold();
        if(filter == null || threshold == null) {
            return true;
        }
        return RuleEvaluator.checkCountryRule(rule, country, filter, threshold);
    }

    /**
     *  Perform rule and config checking for the given topic identifier.
     *
     *  @param rule The topic identifier.
     *  @return {@code false} if the identifier is empty, else the result of the targeting or report check.
     *
     *  @see Targeting#isSampledByDefault()
     **/
    boolean isAllowed(String rule) {
        // An empty id is denied before targeting is read.
        if(TextUtils.isEmpty(rule)) {
            return false;
        }
        // When targeting exists, it alone decides, and the report rules are never consulted.
        Targeting targeting = getConfig();
        // Without targeting, fall back to the report rules when a non-negative threshold is set.
        if(targeting == null) {
            Double threshold = getThreshold();
            // For example, with threshold -1 everything is allowed unchecked; with 0.3 the report
            // rules decide.
            if(threshold != null && threshold >= 0) {
                return checkRuleCountry(rule);
            } else {
                return true;
            }
        } else {
            return RuleEvaluator.checkFlag(rule, targeting);
        }
    }

    boolean isAllowedWithSub(String rule, String country) {
        // Both rule and country must be non-empty, or the result is denied.
        if(TextUtils.isEmpty(rule) || TextUtils.isEmpty(country)) {
            return false;
        }
        Targeting targeting = getConfig();
        // Without targeting, fall back to the report rules when a non-negative threshold is set.
        if(targeting == null) {
            Double threshold = getThreshold();
            if(threshold != null && threshold >= 0) {
                return checkCountryRule(rule, country);
            } else {
                return true;
            }
        } else {
            // The country is looked up as a condition field inside the rule's group.
            return RuleEvaluator.checkConfigRule(rule, country, targeting);
        }
    }

    /**
     *  Load the targeting from the server response, unless a targeting is already known.
     *
     *  @param response The response from server.
     **/
    public void loadConfig(RuleResponse response) {
        // A targeting already known, whether cached or from the source, is never replaced by a
        // response.
        if(getConfig() != null) {
            return;
        }
        Targeting targeting = response.getTargeting();
        if(targeting != null) {
            // The cache is set before persisting, so checks made after this line use the new
            // targeting.
            ruleCache = targeting;
            ConfigSource.Editor editor = source.edit();
            editor.setTargeting(targeting);
            editor.apply();
        }
    }
}
