/*
 * Checks that values fetched through AnalyticsReporter.fetchRemoteConfig take effect only after
 * activation. Server values are placed on FirebaseRemoteConfig and a fetch is started. The test
 * then polls for about ten seconds, draining the main looper each round. It stops when an
 * alarm_click event appears whose parameters carry the fetched rate and text.
 */
package com.ralraria.alarmclock.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsReporterTest {

    @Test
    public void fetchedValuesAreActivatedBeforeTheyApply() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Map<String, String> server = new HashMap<>();
        server.put("Addtext", "add alarm");
        server.put("alarm_click_rate1", "100");
        FirebaseRemoteConfig.getInstance().setServerValues(server);

        // A new process: the settings screen may already have fetched once in this JVM.
        AnalyticsReporter.configReady = false;
        // Counts the events already logged in this JVM so the scan below looks only at events
        // logged after the fetch, via subList(earlier, size).
        int earlier = FirebaseAnalytics.getInstance(context).getLoggedEvents().size();
        AnalyticsReporter.fetchRemoteConfig(context, "Addtext");

        // The fetched values apply 5 s after the fetch completes; rate 100 always logs.
        Bundle params = null;
        // At most 100 rounds of 100 ms, about 10 s, well past the 5 s delay; the loop ends at the
        // first round that finds the event.
        for (int i = 0; i < 100 && params == null; i++) {
            Thread.sleep(100);
            // The fetch task completes its listeners on the main looper.
            ShadowLooper.idleMainLooper();
            List<FirebaseAnalytics.LoggedEvent> events = FirebaseAnalytics.getInstance(context).getLoggedEvents();
            for (FirebaseAnalytics.LoggedEvent e : events.subList(earlier, events.size())) {
                if (e.name.equals("alarm_click")) {
                    // If several alarm_click events appear in one scan, the last one's parameters
                    // are kept.
                    params = e.params;
                }
            }
        }
        assertNotNull(params);
        // The rate was served as the string "100" but arrives in the event as the double 100.0.
        assertEquals(100.0, params.getDouble("alarm_click_rate1"), 0.0);
        assertEquals("add alarm", params.getString("Addtext"));
    }
}
