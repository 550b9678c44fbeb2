package app.autopilot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.autopilot.base.CachedKey;
import app.autopilot.base.data.Placement;
import app.autopilot.base.data.TopicConfig;
import app.config.util.ConfigJsonCodec;
import app.config.util.JsonUtils;
import autopilot.client.api.monitor.InitMonitor;
import net.vallara.autopilot.core.def.event.builder.ActionBuilderBase;
import net.vallara.autopilot.core.model.topicmeta.EventModel;
import net.vallara.autopilot.core.storage.topic.CurrentCaseStoreProxy;
import net.vallara.autopilot.core.topic.TopicCaseConfigBuilder;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AutopilotSdkTest {

    @Test
    public void startReadsStoredTopicAndRecordsEvents() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final List<String> init = new ArrayList<>();
        InitMonitor.getInstance().setListener(new InitMonitor.Listener() {
            @Override public void onInitStart() { init.add("start"); }
            @Override public void onInitFinished(boolean isSuccess) { init.add("finished " + isSuccess); }
            @Override public void onError(Throwable throwable) { init.add("error"); }
        });
        AutopilotSdk.getInstance().start(new AutopilotConfig.Builder(app, new ArrayList<String>()).build());
        assertEquals("[start, finished true]", init.toString());

        ConfigApi topic = AutopilotSdk.getInstance().getTopic("topic-1");
        assertFalse(topic.getStatus().isReady());
        assertEquals("none", topic.getString("x_text", "none"));
        final List<String> ready = new ArrayList<>();
        topic.addCallback(() -> ready.add("late"));

        CurrentCaseStoreProxy store = new CurrentCaseStoreProxy();
        store.initWithKey(app, CachedKey.EMPTY);
        String values = "{\"x_text\":{\"strategy\":\"sole\",\"type\":\"string\",\"values\":[{\"value\":\"hello\"}]},"
                + "\"x_bool\":{\"strategy\":\"sole\",\"type\":\"boolean\",\"values\":[{\"value\":true}]},"
                + "\"x_double\":{\"strategy\":\"sole\",\"type\":\"double\",\"values\":[{\"value\":2.5}]},"
                + "\"m\":{\"strategy\":\"sole\",\"type\":\"struct\",\"members_type\":{\"m_num\":\"double\",\"m_text\":\"string\"},"
                + "\"values\":[{\"m_num\":{\"value\":7},\"m_text\":{\"value\":\"member\"}}]}}";
        Placement stored = new TopicCaseConfigBuilder("topic-1", ConfigJsonCodec.parseTopicValues(values), false)
                .setCaseId("case-1").build();
        store.save(Collections.singletonList(stored));

        ConfigApi again = AutopilotSdk.getInstance().getTopic("topic-1");
        assertTrue(again.getStatus().isReady());
        assertEquals("hello", again.getString("x_text", "none"));
        assertTrue(again.getBoolean("x_bool", false));
        assertEquals(2.5, again.getDouble("x_double", 0), 0);
        assertEquals(3.5, again.getDouble("absent", 3.5), 0);
        assertEquals(7.0, again.getConfig("m").getDouble("m_num", 0), 0);
        assertEquals("member", again.getConfig("m").getString("m_text", ""));
        again.addCallback(() -> ready.add("at once"));
        assertEquals("[at once]", ready.toString());
        AutopilotSdk.getInstance().d().onTopicsChanged(Collections.singletonList(stored));
        assertEquals("[at once, late]", ready.toString());

        again.remove("topic_event");
        AutopilotSdk.getInstance().getDefaultTopic().remove("app_event");
        EventModel events = new EventModel();
        events.init(app);
        List<TopicConfig> recorded = events.getAll();
        for (int i = 0; i < 100 && recorded.size() < 2; i++) {
            Thread.sleep(50);
            recorded = events.getAll();
        }
        assertEquals(2, recorded.size());
        assertEquals("topic_event", recorded.get(0).getTag());
        assertEquals("topic-1", recorded.get(0).getRules().get(0).getName());
        assertEquals("case-1", recorded.get(0).getRules().get(0).getTopic());
        assertEquals("app_event", recorded.get(1).getTag());

        AutopilotSdk.getInstance().getResourceProvider().getBuilder().add("test_level", 3).apply();
        ActionBuilderBase properties = AutopilotSdk.getInstance().d().getModules().getService(ActionBuilderBase.class);
        String request = "";
        for (int i = 0; i < 100 && !request.contains("test_level"); i++) {
            Thread.sleep(50);
            request = JsonUtils.buildClientJson(app, properties.getRecord()).toString();
        }
        assertTrue(request, request.contains("\"test_level\":3"));
    }
}
