package net.vallara.autopilot.core.rule.cache;

import app.autopilot.base.ServiceModule;
import app.autopilot.base.data.KeyList;

/**
 * 规则提供者。
 */
public abstract class RuleProvider extends ServiceModule
{
    /**
     * 获取指定事件的规则。
     * @param eventName 事件名称
     * @return 事件规则
     */
    public abstract KeyList getRule(String eventName);
}
