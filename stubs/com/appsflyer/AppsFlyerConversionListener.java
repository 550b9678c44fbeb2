// Stand-in for the AppsFlyer SDK's conversion callback (com.appsflyer:af-android-sdk), which no
// reachable registry serves. Only the AppsFlyer servers produce conversions, so here only a test
// calls these methods, on the listener the app registered (AppsFlyerLib.getConversionListener).
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
    void onConversionDataSuccess(Map<String, Object> conversionData);

    void onConversionDataFail(String reason);

    void onAppOpenAttribution(Map<String, String> attribution);

    void onAttributionFailure(String reason);
}
