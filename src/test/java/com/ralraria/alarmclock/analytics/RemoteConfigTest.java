/*
 * Runs AutopilotManager and the SDK end to end against a ConfigServer started fresh for each test.
 * The tests cover fetching, event upload, session ids and fetch failures. Before init, each test
 * clears the SDK singleton and database helpers by reflection and writes a server's URLs into the
 * SDK's preferences. Events are stored on the disk thread and read back through EventModel. Tests
 * therefore poll with waitFor or drain that thread with awaitDisk, and blockDisk holds it to force
 * an order. The last tests each check one piece: log formatting, device-info JSON, event
 * serialisation, the lifecycle handler and SessionTimer.
 */
package com.ralraria.alarmclock.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import com.tormerio.app.framework.HSApplication;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.autopilot.AutopilotFacade;
import app.autopilot.AutopilotSdk;
import app.autopilot.ConfigApi;
import app.autopilot.ConfigReader;
import app.autopilot.ResourceProvider;
import app.autopilot.SessionFacade;
import app.autopilot.base.data.TopicConfig;
import app.config.util.ConfigJsonCodec;
import app.config.util.JsonUtils;
import app.engine.model.OptionsReader;
import app.engine.model.OptionsStore;
import app.engine.task.TypeConstants;
import app.util.Logger;
import app.util.TaskScheduler;
import configserver.ConfigServer;
import f.a.a.m.n.placement.Channel;
import f.a.a.m.n.request.Kind;
import f.a.a.m.n.request.RequestKey;
import app.config.util.ServiceError;
import net.vallara.autopilot.connection.ApiRequestBase;
import net.vallara.autopilot.connection.HttpRequest;
import net.vallara.autopilot.core.AutopilotSdkBase;
import net.vallara.autopilot.core.config.StorageKeys;
import net.vallara.autopilot.core.db.DatabaseManager;
import net.vallara.autopilot.core.model.topicmeta.EventModel;
import net.vallara.autopilot.core.topic.TopicConfigBuilder;
import net.vallara.autopilot.core.session.AppSession;
import net.vallara.autopilot.facade.LifecycleHandler;
import net.vallara.autopilot.facade.impl.SessionTimer;

/**
 * The SDK against the stand-in config server: the fetch at start fills the topics, recorded events
 * go up once, and failed fetches leave the stored values.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HSApplication.class)
public class RemoteConfigTest {

    /**
     * Started in setUp on a free port with the default topics and stopped in tearDown.
     */
    private ConfigServer server;
    /**
     * Set only by serveCanned, so it stays null in tests that never call it.
     */
    private HttpServer cannedServer;

    /**
     * Nulls a private field through reflection. owner must be the class that declares the field,
     * which is why session is cleared through AutopilotSdkBase rather than AutopilotSdk.
     */
    private static void clearField(Class<?> owner, Object target, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, null);
    }

    /**
     * The SDK and its database helpers live once per process; each test starts them afresh with its
     * own application.
     */
    static void resetSdk() throws Exception {
        AutopilotSdk sdk = AutopilotSdk.getInstance();
        // With context, manager and session cleared, the next init finds no started SDK and starts
        // it again with the current application.
        clearField(AutopilotSdk.class, sdk, "context");
        clearField(AutopilotSdk.class, sdk, "manager");
        clearField(AutopilotSdkBase.class, sdk, "session");
        // Emptying the helpers map makes database helpers get created again for the new
        // application instead of reusing the previous test's.
        Field helpers = DatabaseManager.class.getDeclaredField("helpers");
        helpers.setAccessible(true);
        ((java.util.Map<?, ?>) helpers.get(DatabaseManager.getInstance())).clear();
    }

    @Before
    public void setUp() throws Exception {
        resetSdk();
        // Port 0 picks a free port; the server answers from its default topics file.
        server = ConfigServer.fromFile(ConfigServer.DEFAULT_TOPICS).start(0);
    }

    @After
    public void tearDown() {
        server.stop();
        // Only tests that called serveCanned have a second server to stop.
        if (cannedServer != null) {
            cannedServer.stop(0);
        }
    }

    /**
     * The setting that points the SDK at a config server: remote mode on, and the fetch and submit
     * URLs, in the SDK's preferences.
     */
    static void pointAt(String baseUrl) {
        // The same three preferences StartApplication writes; commit stores them synchronously, so
        // a following init sees them.
        RuntimeEnvironment.getApplication().getSharedPreferences("PREFS_AUTO_PILOT", Context.MODE_PRIVATE).edit()
                .putBoolean("prefs_key_remote_config_enabled", true)
                .putString("prefs_key_remote_config_download_url", baseUrl + "/autopilot/v5/get")
                .putString("prefs_key_remote_config_upload_url", baseUrl + "/autopilot/v5/submit")
                .commit();
    }

    /**
     * Polls up to 200 times at 25 ms, about 5 s, then asserts the condition once more, so a
     * timeout fails here instead of letting the test go on.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(25);
        }
        assertTrue(condition.call());
    }

    /**
     * Counts submitted events by their name field; every event must carry a name, or getAsString
     * is called on null.
     */
    private static int countEvents(List<JsonObject> events, String name) {
        int count = 0;
        for (JsonObject event : events) {
            if (name.equals(event.get("name").getAsString())) {
                count++;
            }
        }
        return count;
    }

    /**
     * init, then preloadTopics, then a wait until the first topic is ready, the point from which
     * served values can be read.
     */
    private static void startSdk() throws Exception {
        AutopilotManager.getInstance().init((HSApplication) RuntimeEnvironment.getApplication(),
                HSApplication.getLaunchInfo());
        AutopilotManager.getInstance().preloadTopics();
        waitFor(() -> AutopilotSdk.getInstance().getTopic("topic-7brab89dk").getStatus().isReady());
    }

    /**
     * Expected values from the default topics file across three topics. Local url values gain the
     * autopilot/resource/ prefix, for both a plain key and a struct member.
     */
    private static void assertServedValues() {
        ConfigApi first = AutopilotSdk.getInstance().getTopic("topic-7brab89dk");
        assertTrue(AutopilotValues.getBoolean(first, "x_bool", false));
        assertEquals(2.5, AutopilotValues.getDouble(first, "x_double", 0), 0);
        assertEquals("served text", AutopilotValues.getString(first, "x_text", ""));
        assertEquals("{value=autopilot/resource/img/banner.png, resourceType=local}",
                AutopilotValues.getResource(first, "x_img").toString());
        ConfigReader members = AutopilotValues.getMembers(first, "m_members_all");
        assertTrue(AutopilotValues.getMembersBoolean(members, "m_bool", false));
        assertEquals(7.0, AutopilotValues.getMembersNumber(members, "m_num", 0), 0);
        assertEquals("second", AutopilotValues.getMembersString(members, "m_enum", ""));
        assertEquals("member text", AutopilotValues.getMembersString(members, "m_text", ""));
        assertEquals("{value=autopilot/resource/pkg/member.zip, resourceType=local}",
                AutopilotValues.getMembersResource(members, "m_pkg").toString());
        ConfigApi second = AutopilotSdk.getInstance().getTopic("topic-7k7k1949a");
        assertEquals(42.0, AutopilotValues.getDouble(second, "x_number", 0), 0);
        assertEquals("b", AutopilotValues.getString(second, "x_enum", ""));
        assertEquals("second topic text", AutopilotValues.getString(second, "x_text", ""));
        assertEquals("level text", AutopilotValues.getString(
                AutopilotSdk.getInstance().getTopic("topic-l-7fexq4ug3"), "x_text", ""));
    }

    @Test
    public void startFetchesTheServedTopicsAndUploadsEachEventOnce() throws Exception {
        // The server must be set before init, which starts the first fetch.
        pointAt(server.getBaseUrl());
        ActivityController<Activity> activity;
        AutopilotManager.getInstance().init((HSApplication) RuntimeEnvironment.getApplication(),
                HSApplication.getLaunchInfo());
        // The activity set up after init puts the app in the foreground, which starts the session
        // that the recorded events carry.
        activity = Robolectric.buildActivity(Activity.class).setup();
        // The callback added before the fetch answers runs with the fetched values and logs
        // preload_success.
        AutopilotManager.getInstance().preloadTopics();
        waitFor(() -> AutopilotSdk.getInstance().getTopic("topic-7brab89dk").getStatus().isReady());
        // Exactly one fetch so far: the one made at start.
        assertEquals(1, server.getFetchRequests().size());
        assertServedValues();

        EventModel events = new EventModel();
        events.init(RuntimeEnvironment.getApplication());
        // The single stored event is preload_success.
        waitFor(() -> events.getAll().size() == 1);

        // The app going to the background uploads the recorded event with the user property.
        activity.pause().stop();
        waitFor(() -> countEvents(server.getSubmittedEvents(), "preload_success") == 1);
        JsonObject submit = server.getSubmitRequests().get(0);
        // The first submit names enter_bg as its reason, and its custom_audience carries
        // test_level 1.
        assertEquals("enter_bg", submit.getAsJsonObject("req_meta").get("request_reason").getAsString());
        assertEquals(1, submit.getAsJsonObject("custom_audience").get("test_level").getAsInt());
        JsonObject event = submit.getAsJsonArray("events").get(0).getAsJsonObject();
        assertEquals("topic", event.get("evt_type").getAsString());
        assertEquals("topic-7brab89dk", event.getAsJsonObject("data").get("tp_id").getAsString());
        assertEquals("case-7brab89dk-1", event.getAsJsonObject("data").get("ca_id").getAsString());

        // A later upload (the session's end) sends only the new events.
        waitFor(() -> events.getAll().isEmpty());
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("hs.app.gdpr.state", "ACCEPTED").commit();
        AutopilotManager.getInstance().logEventToAllTopics("all_topics");
        // Three all_topics events, one per ready topic; the default topics file serves three
        // topics.
        waitFor(() -> events.getAll().size() == 3);
        SessionFacade.endSession();
        waitFor(() -> countEvents(server.getSubmittedEvents(), "all_topics") == 3);
        // 4 submitted events in total: preload_success once and all_topics three times, so nothing
        // was sent twice.
        assertEquals(1, countEvents(server.getSubmittedEvents(), "preload_success"));
        assertEquals(4, server.getSubmittedEvents().size());
        // The second submit request was sent because the session ended.
        assertEquals("session_end", server.getSubmitRequests().get(1).getAsJsonObject("req_meta")
                .get("request_reason").getAsString());
        waitFor(() -> events.getAll().isEmpty());
    }

    @Test
    public void theLegacyCustomerUserIdGoesWithTheFetch() throws Exception {
        pointAt(server.getBaseUrl());
        // Set before the SDK starts, so even the first fetch carries it under
        // uids.customer_user_id.
        AutopilotFacade.setCustomerUserId(RuntimeEnvironment.getApplication(), "user-42");
        startSdk();
        assertEquals("user-42", server.getFetchRequests().get(0).getAsJsonObject("uids")
                .get("customer_user_id").getAsString());
    }

    /**
     * Returns the sid of the first submitted event with the given name, or null if that event has
     * no sid; it fails if no such event was submitted.
     */
    private static String sessionIdOf(List<JsonObject> events, String name) {
        for (JsonObject event : events) {
            if (name.equals(event.get("name").getAsString())) {
                return event.has("sid") ? event.get("sid").getAsString() : null;
            }
        }
        throw new AssertionError(name + " was not submitted");
    }

    @Test
    public void eventsLoggedRightBeforeTheSessionEndsCarryItsId() throws Exception {
        pointAt(server.getBaseUrl());
        AutopilotManager.getInstance().init((HSApplication) RuntimeEnvironment.getApplication(),
                HSApplication.getLaunchInfo());
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        AutopilotManager.getInstance().preloadTopics();
        EventModel events = new EventModel();
        events.init(RuntimeEnvironment.getApplication());
        waitFor(() -> events.getAll().size() == 1);

        // The disk thread, where events are stored, is still busy when the session ends.
        CountDownLatch busy = blockDisk();
        AutopilotSdk.getInstance().getDefaultTopic().logEvent("alarm_showed");
        SessionFacade.endSession();
        // Releasing the latch lets the queued write run after the session has already ended.
        busy.countDown();
        // The session-end upload takes only preload_success. alarm_showed is stored after it and
        // stays behind as the only stored event.
        waitFor(() -> countEvents(server.getSubmittedEvents(), "preload_success") == 1);
        waitFor(() -> events.getAll().size() == 1 && "alarm_showed".equals(events.getAll().get(0).getName()));

        // The next session's end uploads it.
        activity.pause().stop().restart().start().resume();
        SessionFacade.endSession();
        waitFor(() -> countEvents(server.getSubmittedEvents(), "alarm_showed") == 1);
        String session = sessionIdOf(server.getSubmittedEvents(), "preload_success");
        assertTrue(session != null && !session.isEmpty());
        // The leftover event keeps the first session's id, even though a later session uploaded
        // it.
        assertEquals(session, sessionIdOf(server.getSubmittedEvents(), "alarm_showed"));
    }

    /**
     * Answers every request with the same body and counts them.
     */
    private AtomicInteger serveCanned(String body) throws Exception {
        // Only one canned server runs at a time; each call replaces the previous one and points
        // the SDK at the new one.
        if (cannedServer != null) {
            cannedServer.stop(0);
        }
        AtomicInteger hits = new AtomicInteger();
        cannedServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        cannedServer.createContext("/", exchange -> {
            // The body length is counted in UTF-8 bytes. The counter goes up only after the body
            // is written, so hits == 1 means a full response has gone out.
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
            hits.incrementAndGet();
        });
        cannedServer.start();
        pointAt("http://127.0.0.1:" + cannedServer.getAddress().getPort());
        return hits;
    }

    @Test
    public void aFailedOrRefusedFetchKeepsTheStoredValues() throws Exception {
        pointAt(server.getBaseUrl());
        startSdk();
        assertServedValues();
        Context app = RuntimeEnvironment.getApplication();

        // No server.
        server.stop();
        // With the server stopped, the fetch cannot connect. No request counter exists to wait on,
        // so a fixed 1 s sleep gives the failure time to be handled.
        AutopilotFacade.requestRemoteConfig(app);
        Thread.sleep(1000);
        assertServedValues();

        // A refusal: meta.code other than 200.
        AtomicInteger hits = serveCanned("{\"meta\":{\"code\":500,\"error_message\":\"refused\"},\"data\":{\"topics\":{}}}");
        AutopilotFacade.requestRemoteConfig(app);
        waitFor(() -> hits.get() == 1);
        // The wait covers handling the response after the server has counted it, before the values
        // are checked.
        Thread.sleep(300);
        assertServedValues();

        // A body that does not parse.
        AtomicInteger garbled = serveCanned("{\"meta\":{\"code\":200},\"data\":");
        AutopilotFacade.requestRemoteConfig(app);
        waitFor(() -> garbled.get() == 1);
        Thread.sleep(300);
        assertServedValues();
        // Failed fetches also leave the topic's ready status as it was.
        assertTrue(AutopilotSdk.getInstance().getTopic("topic-7brab89dk").getStatus().isReady());

        // The next fetch that succeeds replaces the topic's case.
        ConfigServer refreshed = new ConfigServer("{\"topics\":{\"topic-7brab89dk\":{\"case_id\":\"case-2\","
                + "\"variations\":{\"x_text\":{\"type\":\"string\",\"values\":[{\"value\":\"refreshed\"}]}}}}}").start(0);
        try {
            pointAt(refreshed.getBaseUrl());
            AutopilotFacade.requestRemoteConfig(app);
            waitFor(() -> "refreshed".equals(AutopilotValues.getString(
                    AutopilotSdk.getInstance().getTopic("topic-7brab89dk"), "x_text", "")));
            // x_bool now gives the default false: the topic's case was replaced whole by case-2,
            // not merged with the old one.
            assertFalse(AutopilotValues.getBoolean(AutopilotSdk.getInstance().getTopic("topic-7brab89dk"), "x_bool", false));
            // The other topic is absent from the new response, so it keeps its stored value.
            assertEquals("second topic text", AutopilotValues.getString(
                    AutopilotSdk.getInstance().getTopic("topic-7k7k1949a"), "x_text", ""));
        } finally {
            // Stopped in finally so its port is released even when an assertion fails.
            refreshed.stop();
        }
    }

    @Test
    public void wtfReportsTextWithPercentSignsAndNullArgumentsAsGiven() throws Exception {
        // The installed logger is saved and restored in finally, so later tests log as before.
        Field current = Logger.class.getDeclaredField("currentLogger");
        current.setAccessible(true);
        Object installed = current.get(null);
        List<String> lines = new ArrayList<>();
        Logger.setLogger(new app.autopilot.base.Logger() {
            @Override
            public void log(int level, String tag, String message) {
                lines.add(message);
            }

            @Override
            public void logError(String message, Throwable error) {
                lines.add(message + (error != null ? " / " + error.getMessage() : ""));
            }
        });
        try {
            // %% gives a single %, and the null argument prints as an empty string, which leaves
            // two spaces.
            Logger.wtf("100%% of %s failed", (Object) null);
            // Only one %s is present, so the trailing null argument goes unused.
            Logger.wtfWithThrowable(new IllegalStateException("cause"), "%s at 5%% done", "upload", null);
        } finally {
            current.set(null, installed);
        }
        // Each wtf call reaches both log and logError. Without a throwable, logError adds no
        // suffix; with one, it appends " / " and the cause's message.
        assertEquals(Arrays.asList("100% of  failed", "100% of  failed",
                "upload at 5% done", "upload at 5% done / cause"), lines);
    }

    @Test
    public void theDeviceInfoWritesEachScreenSizeUnderItsOwnKey() {
        Map<String, OptionsReader.Option> options = new HashMap<>();
        StorageKeys keys = StorageKeys.getInstance();
        // Screen sizes of 360×640 dp and 1080×1920 px, each stored under its own key from
        // StorageKeys.
        options.put(keys.getScreenWidthKey(), new OptionsReader.Option<>(keys.getScreenWidthKey(), 360, TypeConstants.INTEGER_TYPE2));
        options.put(keys.getScreenHeightKey(), new OptionsReader.Option<>(keys.getScreenHeightKey(), 640, TypeConstants.INTEGER_TYPE2));
        options.put(keys.getScreenWidthPxKey(), new OptionsReader.Option<>(keys.getScreenWidthPxKey(), 1080, TypeConstants.INTEGER_TYPE2));
        options.put(keys.getScreenHeightPxKey(), new OptionsReader.Option<>(keys.getScreenHeightPxKey(), 1920, TypeConstants.INTEGER_TYPE2));
        OptionsStore store = new OptionsStore(options);
        store.setKeys(keys);
        // The whole string is compared exactly, so the order of the keys in the screen object
        // matters too.
        assertEquals("{\"w_dp\":360,\"h_dp\":640,\"h_px\":1920,\"w_px\":1080}",
                JsonUtils.buildDeviceInfoJson(store).get("screen").toString());
    }

    @Test
    public void aStoredEventOfAllTopicsKeepsTheTopicTypeOfEachCase() {
        // Two rules that differ in case id and channel. The serialise and parse round trip must
        // keep each rule's channel.
        TopicConfig event = new TopicConfigBuilder("all_topics", Kind.APP)
                .addRule(new RequestKey(null, "case-1", Channel.LIFE_TIME))
                .addRule(new RequestKey(null, "case-2", Channel.LOCAL_LIFE_TIME)).build();
        // The 1L and "account" arguments only feed parsing; the test checks just the rules.
        List<RequestKey> rules = ConfigJsonCodec.parseConfigEvent(1L,
                ConfigJsonCodec.serializeConfigEvent(event), "account").getRules();
        assertEquals(Channel.LIFE_TIME, rules.get(0).getChannel());
        assertEquals(Channel.LOCAL_LIFE_TIME, rules.get(1).getChannel());
    }

    /**
     * Keeps the disk thread busy until the returned latch counts down.
     */
    private static CountDownLatch blockDisk() {
        // The task below blocks on the latch, so disk tasks queued after it wait until the latch
        // counts down.
        CountDownLatch busy = new CountDownLatch(1);
        TaskScheduler.runOnDisk(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag that await cleared.
                Thread.currentThread().interrupt();
            }
        });
        return busy;
    }

    private static void awaitDisk() throws Exception {
        // When this no-op runs, the disk tasks queued before it have run; the test fails if that
        // takes more than 5 s.
        CountDownLatch done = new CountDownLatch(1);
        TaskScheduler.runOnDisk(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void valuesPutAfterACommitWaitForTheNextCommit() throws Exception {
        pointAt(server.getBaseUrl());
        startSdk();
        // The disk thread is held so that both the apply and the later add happen while the
        // builder's writes are still queued.
        CountDownLatch busy = blockDisk();
        ResourceProvider.ResourceBuilder builder = AutopilotSdk.getInstance().getResourceProvider().getBuilder();
        builder.add("committed", 1);
        builder.apply();
        // Added after apply and never applied, so this value must not reach the server.
        builder.add("staged", 2);
        busy.countDown();
        awaitDisk();

        AutopilotFacade.requestRemoteConfig(RuntimeEnvironment.getApplication());
        // Index 1 is the fetch just requested; index 0 came from startSdk.
        waitFor(() -> server.getFetchRequests().size() == 2);
        JsonObject audience = server.getFetchRequests().get(1).getAsJsonObject("custom_audience");
        assertEquals(1, audience.get("committed").getAsInt());
        assertFalse(audience.has("staged"));
    }

    @Test
    public void aMalformedUrlFailsWithItsOwnError() {
        final ServiceError[] failure = new ServiceError[1];
        ApiRequestBase request = new ApiRequestBase("no-scheme", HttpRequest.HttpMethod.GET) {
        };
        request.setResponseListener(new ApiRequestBase.ResponseListener() {
            @Override
            public void onError(ApiRequestBase connection, ServiceError error) {
                failure[0] = error;
            }

            @Override
            public void onResponse(ApiRequestBase connection) {
            }
        });
        // failure[0] is read right after execute, so the listener's onError must have run before
        // execute returns.
        request.execute();
        // The error's own message serves as the assertion message, so a failure shows what was
        // reported instead.
        assertTrue(failure[0].getMessage(), failure[0].getMessage().contains("MalformedURLException"));
    }

    /**
     * The host's start and stop reach the session as foreground and background.
     */
    @Test
    public void theLifecycleHandlerStartsAndStopsItsDelegate() throws Exception {
        AppSession session = new AppSession();
        List<String> calls = new ArrayList<>();
        // The listeners record each call in order, so the check can compare against the expected
        // sequence.
        session.addForegroundListener(() -> calls.add("foreground"));
        session.addBackgroundListener(time -> calls.add("background"));
        LifecycleHandler handler = new LifecycleHandler() {
        };
        // SessionTimer wraps the session and becomes the handler's delegate, which onStart and
        // onStop reach.
        handler.setDelegate(new SessionTimer(session));
        handler.onStart();
        handler.onStop();
        // Drains the disk thread before checking, so any calls queued there are counted.
        awaitDisk();
        assertEquals(Arrays.asList("foreground", "background"), calls);
    }

    @Test
    public void aPauseWithNoSessionStartReportsNoBackgroundTime() {
        AppSession session = new AppSession();
        List<Long> times = new ArrayList<>();
        session.addBackgroundListener(times::add);
        SessionTimer timer = new SessionTimer(session);
        // The calls go in this order: background with no session started, session start, session
        // end with 5, then background again.
        timer.onBackground();
        timer.onSessionStart();
        timer.onSessionEnd(5);
        timer.onBackground();
        // One report per onBackground call, both 0: the 5 passed to onSessionEnd between them does
        // not show up in either report.
        assertEquals(Arrays.asList(0L, 0L), times);
    }
}
