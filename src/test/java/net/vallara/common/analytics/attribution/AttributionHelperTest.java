/*
 * Checks how attribution data from AppsFlyer is handled. Tracking and the conversion listener
 * start only once the stored GDPR state is ACCEPTED. The first conversion result is recorded
 * together with its time and the AppsFlyer id. Each result that differs from the recorded one is
 * broadcast as an "hs.app.appsflyer.result" intent, and getAttributionInfo reads the recorded
 * result back. setUp clears the library singleton and the private statics of AppsFlyerProcessor
 * and AttributionHelper, so that each test starts as a fresh install.
 */
package net.vallara.common.analytics.attribution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.tormerio.app.framework.HSApplication;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AttributionHelperTest {

    private HSApplication app;

    @Before
    public void setUp() throws Exception {
        app = (HSApplication) RuntimeEnvironment.getApplication();
        // The classes outlive one test's application: start each test from a fresh install.
        AppsFlyerLib.getInstance().registerConversionListener(app, null);
        AppsFlyerLib.getInstance().stopTracking(true, app);
        // Clearing the processor instance makes its next use build a new one. A null id and a zero
        // time are the state before any conversion is recorded.
        setStatic(AppsFlyerProcessor.class, "instance", null);
        setStatic(AttributionHelper.class, "appsFlyerId", null);
        setStatic(AttributionHelper.class, "appsFlyerTime", 0L);
    }

    /**
     * Writes a private static field of the given class, with null as the target because the field
     * is static. A wrong name throws NoSuchFieldException and fails the test.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * commit stores the state synchronously, so whatever reacts to the change sees it before the
     * next line runs.
     */
    private void storeGdprState(String state) {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("hs.app.gdpr.state", state).commit();
    }

    /**
     * Builds a conversion result with the given status and media source; the campaign is always
     * "spring", so the read-back can check a field that the arguments do not set.
     */
    private static Map<String, Object> conversion(String status, String mediaSource) {
        Map<String, Object> data = new HashMap<>();
        data.put("af_status", status);
        data.put("media_source", mediaSource);
        data.put("campaign", "spring");
        return data;
    }

    @Test
    public void withConsentConversionDataIsStoredOnceBroadcastAndReadBack() {
        final List<Intent> results = new ArrayList<>();
        // The receiver is registered on the application context. Broadcasts reach it only when the
        // main looper runs, which is why the test idles the looper before counting.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent);
            }
        }, new IntentFilter("hs.app.appsflyer.result"));

        // The app starts tracking when consent is given.
        storeGdprState("ACCEPTED");
        // Only the preference was written, yet the listener and the dev key are now set, so
        // storing ACCEPTED is what starts tracking.
        AppsFlyerConversionListener listener = AppsFlyerLib.getInstance().getConversionListener();
        assertNotNull(listener);
        assertEquals("flyer-dev-key", AppsFlyerLib.getInstance().getDevKey());

        listener.onConversionDataSuccess(conversion("Non-organic", "ads-network"));
        // Idling the main looper delivers the queued broadcast; without it, results would still be
        // empty.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.size());
        long firstTime = AttributionHelper.getAppsFlyerTime();
        assertTrue(firstTime > 0);
        // The recorded id is the one the library reports for this app.
        assertEquals(AppsFlyerLib.getInstance().getAppsFlyerUID(app), AttributionHelper.getAppsFlyerId());

        // A later, different result is broadcast but does not replace the recorded one.
        listener.onConversionDataSuccess(conversion("Organic", "other"));
        // The recorded result again is no news: nothing is sent.
        listener.onConversionDataSuccess(conversion("Non-organic", "ads-network"));
        shadowOf(Looper.getMainLooper()).idle();
        // The count is 2: the first result plus the differing Organic one. The repeat of the
        // recorded result sent nothing.
        assertEquals(2, results.size());

        // The info is built from the first, recorded result: a "Non-organic" status gives
        // NON_ORGANIC, and the raw data keeps every map entry.
        AttributionHelper.AttributionInfo info = AttributionHelper.getAttributionInfo(app);
        assertEquals(AttributionHelper.AttributionInfo.AcquisitionType.NON_ORGANIC, info.getAcquisitionType());
        assertEquals("ads-network", info.getRawData().optString("media_source"));
        assertEquals("spring", info.getRawData().optString("campaign"));
        // The time has not changed, which confirms that later results did not replace the recorded
        // one.
        assertEquals(firstTime, AttributionHelper.getAppsFlyerTime());
    }

    @Test
    public void withoutConsentNothingStarts() {
        storeGdprState("DECLINED");
        // The first activity of a launch starts the flyer tracking, as the roll allows.
        Robolectric.buildActivity(Activity.class).create();
        AttributionHelper.trackIfAccepted(app);

        assertNull(AppsFlyerLib.getInstance().getConversionListener());
        assertFalse(AppsFlyerLib.getInstance().isTracking());
        // With nothing recorded, the id getter gives an empty string even though setUp set the
        // field to null.
        assertEquals("", AttributionHelper.getAppsFlyerId());
        // With nothing recorded, the attribution info still exists but holds no raw data.
        assertNull(AttributionHelper.getAttributionInfo(app).getRawData());
    }
}
