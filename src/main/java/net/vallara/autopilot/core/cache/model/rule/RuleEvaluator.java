package net.vallara.autopilot.core.cache.model.rule;

import android.text.TextUtils;

import f.a.a.m.n.config.Report;
import f.a.a.m.n.config.Targeting;
import app.util.CollectionUtils;

import java.util.List;

/**
 *  The RuleEvaluator is for actually checking the rules. It is a helper class for {@link RuleChecker}.
 **/
final class RuleEvaluator {

    /**
     * With no score, the default is to allow. Otherwise the check allows when score <= threshold:
     * score 0.5 with threshold 0.5 is allowed, and 0.6 is denied.
     */
    private static boolean isDefaultAllowed(Report report, Double threshold) {
        Double minScore = report.getScore();
        if(minScore == null) {
            return true;
        }
        return !(minScore > threshold);
    }

    /**
     *  Check the report rules for a rule and a sub rule.
     *
     *  @param rule The name of the group.
     *  @param country The name of the item in the group.
     *  @param filter The report config.
     *  @param threshold The threshold the weight must exceed.
     *
     *  @return Whether the weight of the first matching item exceeds the threshold, else the default check.
     **/
    static boolean checkCountryRule(String rule, String country, Report filter, Double threshold) {
        // The first group with a matching name that also holds the country decides the result. If
        // no such pair exists, the default check applies.
        List<Report.ReportGroup> groups = filter.getGroups();
        if(CollectionUtils.isNotEmpty(groups)) {
            for(Report.ReportGroup item : groups) {
                if(!TextUtils.equals(item.getName(), rule)) {
                    continue;
                }
                for(Report.ReportItem subItem : item.getItems()) {
                    if(!TextUtils.equals(subItem.getName(), country)) {
                        continue;
                    }
                    // This is strict, unlike the default check: weight 0.5 with threshold 0.5 is
                    // denied here.
                    return subItem.getWeight() > threshold;
                }
            }
        }
        return isDefaultAllowed(filter, threshold);
    }

    /**
     * A per-group condition overrides the config-wide isSampledByDefault.
     */
    static boolean checkConfigRule(String rule, String field, Targeting config) {
        Targeting.ConditionGroup group = config.getTopicEvents().get(rule);
        if(group != null) {
            Targeting.Condition condition = group.getConditions().get(field);
            if(condition != null) {
                return condition.isSampled();
            }
        }
        return config.isSampledByDefault();
    }

    /**
     *  Check the report rules for a rule.
     *
     *  @param rule The name of the item.
     *  @param filter The report config.
     *  @param threshold The threshold the weight must exceed.
     *
     *  @return Whether the weight of the first matching item exceeds the threshold, else the default check.
     **/
    static boolean checkRule(String rule, Report filter, Double threshold) {
        // Only the first item with a matching name counts; later duplicates are ignored.
        List<Report.ReportItem> items = filter.getItems();
        if(CollectionUtils.isNotEmpty(items)) {
            for(Report.ReportItem item : items) {
                if(!TextUtils.equals(item.getName(), rule)) {
                    continue;
                }
                return item.getWeight() > threshold;
            }
        }
        return isDefaultAllowed(filter, threshold);
    }

    /**
     * Flat lookup without groups; a missing condition falls back to isSampledByDefault.
     */
    static boolean checkFlag(String rule, Targeting config) {
        Targeting.Condition condition = config.getAppEvents().get(rule);
        if(condition != null) {
            return condition.isSampled();
        }
        return config.isSampledByDefault();
    }
}
