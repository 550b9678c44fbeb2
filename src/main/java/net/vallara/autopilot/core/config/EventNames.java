/*
 * Supplies the PlatformInfo base with fixed event-name strings and with device and app details.
 * The event getters return constant literals. Most of the other getters read the shared ParamNames
 * singleton, while the device id comes from DeviceUtils using the base class's context.
 */
package net.vallara.autopilot.core.config;

import app.autopilot.sdk.base.platform.info.PlatformInfo;
import app.autopilot.sdk.helper.DeviceUtils;

/**
 * 提供事件名称及设备、应用信息。
 */
public class EventNames extends PlatformInfo
{
    @Override
    public String eventGetRemoteConfig()
    {
        return "get_remote_config";
    }

    @Override
    public String eventActive()
    {
        return "active";
    }

    @Override
    public String eventTest()
    {
        return "test";
    }

    @Override
    public String eventTestSent()
    {
        return "test_sent";
    }

    @Override
    public String eventMainAppOpen()
    {
        return "main_app_open";
    }

    @Override
    public String eventMainAppClose()
    {
        return "main_app_close";
    }

    /**
     * Like the other ParamNames-backed overrides below, this reads the singleton on every call and
     * stores nothing, so it returns whatever ParamNames holds at that moment.
     */
    @Override
    public String getUserId()
    {
        return ParamNames.getInstance().getPlatformKey();
    }

    @Override
    public String getChannel()
    {
        return ParamNames.getInstance().getRegionKey();
    }

    @Override
    public String getVersion()
    {
        return ParamNames.getInstance().getTimeZoneKey();
    }

    /**
     * 判断事件名是否是规则事件。
     *
     * @param eventName 事件名
     * @return 是否是规则事件
     */
    @Override
    public boolean isRuleEvent(String eventName)
    {
        // The prefix test is case-sensitive: "rule_open" matches, but "Rule_open" and "open_rule"
        // do not. A null name throws NullPointerException.
        return eventName.startsWith("rule");
    }

    @Override
    public String getDeviceId()
    {
        // The context passed here is the one held by the PlatformInfo base class.
        return DeviceUtils.getDeviceId(getContext());
    }

    @Override
    public String getAppKey()
    {
        return ParamNames.getInstance().getAppVersionKey();
    }

    @Override
    public String getUserKey()
    {
        return ParamNames.getInstance().getBundleIdKey();
    }

    @Override
    public String getCountry()
    {
        return ParamNames.getInstance().getDeviceBrandKey();
    }

    @Override
    public String getLanguage()
    {
        return ParamNames.getInstance().getDeviceModelKey();
    }

    @Override
    public String getRegion()
    {
        return ParamNames.getInstance().getRegionNameKey();
    }

}
