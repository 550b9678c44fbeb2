/*
 * Runs AutopilotManager against the SDK with a fetch that can only fail, so topic values come only
 * from what the test saves into the case store. The main test follows a launch in order. First,
 * init with an old config version clears the cached case and update records and raises the
 * version. Next, preloadTopics serves the saved values and records preload_success. After that,
 * events depend on the session and on consent. Recorded events and SDK user properties are written
 * off the test thread, so they are polled. A second test checks queryUnfixedEvents on its own.
 */
package com.ralraria.alarmclock.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.tormerio.app.framework.HSApplication;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.autopilot.AutopilotSdk;
import app.autopilot.ConfigApi;
import app.autopilot.ConfigReader;
import app.autopilot.SessionFacade;
import app.autopilot.base.CachedKey;
import app.autopilot.base.data.SourceRecord;
import app.autopilot.base.data.TopicConfig;
import app.config.util.ConfigJsonCodec;
import app.engine.model.KeyedGroup;
import app.engine.task.TypeToken;
import f.a.a.m.n.request.Kind;
import net.vallara.autopilot.core.config.PreferenceStore;
import net.vallara.autopilot.core.model.topicmeta.EventModel;
import net.vallara.autopilot.core.storage.topic.CurrentCaseStoreProxy;
import net.vallara.autopilot.core.storage.topic.TopicUpdateInfoModel;
import net.vallara.autopilot.core.topic.TopicConfigBuilder;
import net.vallara.autopilot.core.topic.TopicCaseConfigBuilder;

@RunWith(RobolectricTestRunner.class)
@Config(application = HSApplication.class)
public class AutopilotManagerTest {

    /**
     * Topic values in the store's JSON form: each key has a strategy, a type and a values list.
     * The struct's members_type gives each member's type, and the two url values differ only in a
     * local or remote type.
     */
    private static final String FIRST_TOPIC_VALUES = "{"
            + "\"x_bool\":{\"strategy\":\"sole\",\"type\":\"boolean\",\"values\":[{\"value\":true}]},"
            + "\"x_double\":{\"strategy\":\"sole\",\"type\":\"double\",\"values\":[{\"value\":2.5}]},"
            + "\"x_text\":{\"strategy\":\"sole\",\"type\":\"string\",\"values\":[{\"value\":\"served text\"}]},"
            + "\"x_img\":{\"strategy\":\"sole\",\"type\":\"url\",\"values\":[{\"value\":\"img/a.png\",\"type\":\"local\"}]},"
            + "\"m_members_all\":{\"strategy\":\"sole\",\"type\":\"struct\","
            + "\"members_type\":{\"m_num\":\"double\",\"m_text\":\"string\",\"m_img\":\"url\"},"
            + "\"values\":[{\"m_num\":{\"value\":7},\"m_text\":{\"value\":\"member text\"},"
            + "\"m_img\":{\"value\":\"https://img.example/b.png\",\"type\":\"remote\"}}]}}";

    /**
     * Another test in this sandbox may have started the SDK with its own application already.
     */
    @Before
    public void setUp() throws Exception {
        // Clears the SDK's process-wide state so the init in the test starts it again with this
        // test's application.
        RemoteConfigTest.resetSdk();
        // The start's fetch goes to a local port where nothing listens, so it fails and the topics
        // here come from the store's own save.
        int port;
        // Binding port 0 and closing the socket at once yields a port that was just free, so
        // requests to it should be refused rather than hang.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = socket.getLocalPort();
        }
        RemoteConfigTest.pointAt("http://127.0.0.1:" + port);
    }

    /**
     * Polls up to 100 times at 50 ms, about 5 s, and returns whatever is stored then, which may be
     * fewer than count; callers check the size themselves.
     */
    private static List<TopicConfig> waitForEvents(EventModel events, int count) throws InterruptedException {
        List<TopicConfig> recorded = events.getAll();
        for (int i = 0; i < 100 && recorded.size() < count; i++) {
            Thread.sleep(50);
            recorded = events.getAll();
        }
        return recorded;
    }

    @Test
    public void initResetsTheCacheStartsTheSdkAndServesStoredTopics() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A config version below 79 with a cached case and update record from before.
        app.getSharedPreferences("PREFS_AUTO_PILOT", Context.MODE_PRIVATE).edit()
                .putInt("prefs_key_auto_pilot_config_version", 78).commit();
        CurrentCaseStoreProxy cases = new CurrentCaseStoreProxy();
        // The checks after init rely on this being the same case store that init resets, opened
        // with the same key.
        cases.initWithKey(app, CachedKey.EMPTY);
        cases.save(Collections.singletonList(new TopicCaseConfigBuilder("topic-7k7k1949a",
                ConfigJsonCodec.parseTopicValues(FIRST_TOPIC_VALUES), false).setCaseId("old-case").build()));
        TopicUpdateInfoModel updates = new TopicUpdateInfoModel();
        updates.initWithKey(app, CachedKey.EMPTY);
        updates.save(Collections.singletonList(new SourceRecord("topic-7k7k1949a", "old-case", 12345L, false)));

        // Called before init so the trace of the SDK's start, checked below, is observed.
        AutopilotManager.getInstance().observeInitTrace(app);
        AutopilotManager.getInstance().init((HSApplication) app, HSApplication.getLaunchInfo());
        // The cache reset: the case is gone, the update record keeps only its topic.
        assertNull(cases.fetch("topic-7k7k1949a"));
        SourceRecord reset = updates.getAll().get(0);
        assertEquals("topic-7k7k1949a", reset.getKey());
        // A reset record keeps its topic key but has an empty case id, a last fetch time of 0 and
        // the default flag set.
        assertEquals("", reset.getCaseId());
        assertEquals(0L, reset.getLastFetchSuccessTime());
        assertTrue(reset.isDefault());
        // The version is brought up to 79, so the next launch keeps the cache.
        assertEquals(79, app.getSharedPreferences("PREFS_AUTO_PILOT", Context.MODE_PRIVATE)
                .getInt("prefs_key_auto_pilot_config_version", 0));
        // The SDK's start was heard through InitMonitor.
        boolean initTraced = false;
        for (Trace trace : FirebasePerformance.getInstance().getFinishedTraces()) {
            initTraced |= "autopilot_first_init_internal".equals(trace.getName());
        }
        assertTrue(initTraced);

        // Nothing stored for the topic yet: the reads give the caller's defaults.
        ConfigApi first = AutopilotSdk.getInstance().getTopic("topic-7brab89dk");
        // Not ready, because the only saved case was for the other topic and init has just cleared
        // it.
        assertFalse(first.getStatus().isReady());
        assertTrue(AutopilotValues.getBoolean(first, "x_bool", true));
        assertEquals("default", AutopilotValues.getString(first, "x_text", "default"));

        // An activity in the foreground starts the SDK's session, whose id goes with the events.
        Robolectric.buildActivity(Activity.class).setup();

        // The case as a fetch stores it; preloadTopics' callback then runs at once and logs
        // preload_success through logEvent().
        cases.save(Collections.singletonList(new TopicCaseConfigBuilder("topic-7brab89dk",
                ConfigJsonCodec.parseTopicValues(FIRST_TOPIC_VALUES), false).setCaseId("case-1").build()));
        AutopilotManager.getInstance().preloadTopics();

        // Read again after preloadTopics; readiness and values now come from case-1 saved just
        // above.
        first = AutopilotSdk.getInstance().getTopic("topic-7brab89dk");
        assertTrue(first.getStatus().isReady());
        assertTrue(AutopilotValues.getBoolean(first, "x_bool", false));
        assertEquals(2.5, AutopilotValues.getDouble(first, "x_double", 0), 0);
        assertEquals("served text", AutopilotValues.getString(first, "x_text", "default"));
        // A key the case lacks gives the caller's default, and so does a member of a struct that
        // is itself absent (m_absent).
        assertEquals(9.5, AutopilotValues.getDouble(first, "x_absent", 9.5), 0);
        assertTrue(AutopilotValues.getMembersBoolean(AutopilotValues.getMembers(first, "m_absent"), "m_bool", true));
        ConfigReader members = AutopilotValues.getMembers(first, "m_members_all");
        assertEquals(7.0, AutopilotValues.getMembersNumber(members, "m_num", 0), 0);
        assertEquals("member text", AutopilotValues.getMembersString(members, "m_text", ""));
        // A local url value comes back with autopilot/resource/ put before it, while the remote
        // member url below is returned unchanged.
        assertEquals("{value=autopilot/resource/img/a.png, resourceType=local}",
                AutopilotValues.getResource(first, "x_img").toString());
        assertEquals("{value=https://img.example/b.png, resourceType=remote}",
                AutopilotValues.getMembersResource(members, "m_img").toString());

        EventModel events = new EventModel();
        events.init(app);
        // Returns as soon as one event is stored; the size check then fails if more than one was
        // recorded.
        List<TopicConfig> recorded = waitForEvents(events, 1);
        assertEquals(1, recorded.size());
        assertEquals("preload_success", recorded.get(0).getName());
        assertEquals("topic-7brab89dk", recorded.get(0).getRules().get(0).getTopicId());
        assertEquals("case-1", recorded.get(0).getRules().get(0).getCaseId());
        // The session id is present because the activity set up above started the SDK's session.
        assertFalse(recorded.get(0).getSessionId().isEmpty());

        // After the session ends, events carry no session id; topics that are not ready are
        // skipped.
        SessionFacade.endSession();
        // Without the user's GDPR consent nothing is logged.
        AutopilotManager.getInstance().logEventToAllTopics("no_consent");
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("hs.app.gdpr.state", "ACCEPTED").commit();
        AutopilotManager.getInstance().logEventToAllTopics("all_topics");
        // The default topic's events are app events naming every stored case.
        AutopilotSdk.getInstance().getDefaultTopic().logEvent("alarm_showed");
        recorded = waitForEvents(events, 3);
        assertEquals(3, recorded.size());
        // Index 1 is all_topics rather than no_consent, which confirms the first call was dropped.
        // There is one all_topics event because only topic-7brab89dk is ready.
        assertEquals("all_topics", recorded.get(1).getName());
        assertEquals("", recorded.get(1).getSessionId());
        assertEquals("alarm_showed", recorded.get(2).getName());
        // The default topic's event is of kind APP, and its first rule names case-1, the only case
        // stored.
        assertEquals(Kind.APP, recorded.get(2).getKind());
        assertEquals("case-1", recorded.get(2).getRules().get(0).getCaseId());

        // test_level: level 1 on the first day, kept where the SDK's requests read user properties.
        assertEquals(1, common.app.core.prefs.PreferenceStore.getDefault().getInt("aptest_level", 0));
        PreferenceStore sdkStore = new PreferenceStore();
        sdkStore.initWith(app, CachedKey.EMPTY);
        KeyedGroup properties = null;
        // The SDK writes its properties asynchronously, so this polls for up to about 5 s; if they
        // never appear, properties stays null and the next line throws.
        for (int i = 0; i < 100 && properties == null; i++) {
            Thread.sleep(50);
            properties = sdkStore.getOption("KEY_CUSTOM_USER_PROPERTY", TypeToken.KEYED_GROUP_TYPE);
        }
        assertEquals(1, properties.getEntries().get("test_level").getValue());
    }

    @Test
    public void queryUnfixedEventsGivesTheStoredEventsFlaggedToFix() {
        EventModel events = new EventModel();
        events.init(RuntimeEnvironment.getApplication());
        // Two events that differ only in the needToFix flag; the query must return only the
        // flagged one.
        events.save(Arrays.asList(new TopicConfigBuilder("fixed", Kind.APP).setAccountId("").build(),
                new TopicConfigBuilder("unfixed", Kind.APP).setAccountId("").setNeedToFix(true).build()));
        List<TopicConfig> unfixed = events.queryUnfixedEvents();
        assertEquals(1, unfixed.size());
        assertEquals("unfixed", unfixed.get(0).getName());
    }
}
