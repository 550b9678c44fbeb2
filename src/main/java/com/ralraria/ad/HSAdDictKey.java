/*
 * Defines, as final String constants, the literal keys that code looks up in ad configuration
 * maps, and HSAdConfig.getIds reads three of them. The class holds no state or methods, so it acts
 * only as a shared name table. Each value is the literal key, so changing one changes which
 * configuration field is read, and it must match the keys used in the configuration source.
 */
package com.ralraria.ad;

public final class HSAdDictKey {
	/**
	 * Device, region and OS-version settings each have a separate filter key and exception key, so
	 * changing one literal affects only that lookup.
	 */
	public static final String FilterDeviceKey = "deviceFilter";
	public static final String ExceptionDeviceKey = "deviceException";
	public static final String PreloadKey = "preload";
	public static final String FilterRegionKey = "regionFilter";
	public static final String ExceptionRegionKey = "regionException";
    public static final String FilterOSVersionKey = "osVersionFilter";
    public static final String ExceptionOSVersionKey = "osVersionException";
    public static final String OriginalIndexKey = "originalIndex";
    /**
     * The literal is "urlSchemeException" rather than text matching the constant's name, so
     * lookups depend on that exact string.
     */
    public static final String URLSchemeKey = "urlSchemeException";

	/**
	 * HSAdConfig.getIds reads these three keys in this order and keeps only non-empty String
	 * values.
	 */
	public static final String AdIdentifierKey = "id1";
	public static final String AdSubIdentifierKey = "id2";
    public static final String AdSubSubIdentifierKey = "id3";
	public static final String AdTypeKey = "adType";
    public static final String AdNameKey = "adName";
	public static final String AdTimeIntervalKey = "adTimeInterval";
    public static final String AdTransitionStyleKey = "adTransitionStyle";
    public static final String AdNativeStyleTypeKey = "adStyle";
    public static final String AdNativeRemoteThemeUrlKey = "remoteThemeUrl";
    public static final String AdClickableViews = "clickableViews";

    public static final String PromptPageViewType = "promptPageViewType";
    public static final String StartPromptPage = "startPromptPage";

    public static final String FrequencyCapsKey = "frequencyCaps";
    public static final String FrequencyCapPeriodByHourKey = "periodByHour";

	public static final String EntryKey = "iHandyAds";
	public static final String AdGroupsKey = "adGroups";
    public static final String AdGroupWeightKey = "weight";
	public static final String KeywordsKey = "keywords";
    public static final String QueueJumpingRatioKey = "queueJumpingRatio";
    public static final String RequestThresholdKey = "requestThreshold";

	public static final String InternalAdImageKey = "image";
	public static final String InternalAdVideoKey = "video";

	/**
	 * RequiredNetworkTypeKey, WifiKey and NonWifiKey are independent literals; nothing in this
	 * class ties the last two to the first.
	 */
	public static final String RequiredNetworkTypeKey = "networkType";
	public static final String WifiKey = "wifi";
	public static final String NonWifiKey = "nonwifi";

    public static final String ForceReloadCountKey = "forceReloadCount";

    public static final String LocationDisabledKey = "locationDisabled";
    public static final String PreloadListKey = "preloadList";

	public static final String CPMKey = "cpm";
	public static final String CPMDecreaseRateKey = "cpmDecreaseRate";
	public static final String CPMIncreaseRateKey = "cpmIncreaseRate";
    public static final String MaxCPMKey = "maxCPM";
    public static final String CPMInfoKey = "cpmInfo";
	public static final String AdItemListKey = "adItemList";
	public static final String AllowedExtraDisplayCyclesKey = "allowedExtraDisplayCycles";
}
