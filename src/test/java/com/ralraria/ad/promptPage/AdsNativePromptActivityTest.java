/*
 * Robolectric tests for AdsNativePromptActivity, which takes its ad and a config map through
 * static setters before launch. config builds that map from an ad type, unit id and the
 * promptPageViewType that names the layout effect. The tests check that the ad's texts reach the
 * title, subtitle, action and content views, and that effects 4 and 2 place the picture as
 * expected. They also check the shown, display-long, back-click and closed events with libName,
 * vendorID and vendorName, the release of the ad on destroy, and that the statics are cleared for
 * the next launch. An unknown effect or ad type still draws the page.
 */
package com.ralraria.ad.promptPage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravoria.adadapter.NativeAd;
import com.bravoria.adadapter.TestAds;
import com.ralraria.alarmclock.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AdsNativePromptActivityTest {

    @Before
    public void setUp() {
        // Clears the log so event indices start at this test's first event.
        ShadowLog.clear();
    }

    private static List<String> events() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HSAnalytics")) {
            events.add(item.msg);
        }
        return events;
    }

    /**
     * vendorID in the events comes from id1 and vendorName from adType; an adType the page does
     * not know gives vendorName=null, as the last test shows.
     */
    private static Map<String, Object> config(String adType, String viewType) {
        Map<String, Object> config = new HashMap<>();
        config.put("adType", adType);
        config.put("id1", "unit-1");
        config.put("promptPageViewType", viewType);
        return config;
    }

    @Test
    public void drawsTheAdInTheConfiguredEffectAndLogsTheVisit() {
        // An empty body is what leads effect 4 into its layout without a body.
        NativeAd ad = TestAds.contentAd("Best Game", "Game Studio", "", "Install");
        AdsNativePromptActivity.setNativeAd(ad);
        // Spelled Effect_4 here and effect_2 below; both are expected to choose their effect, so
        // the page matches this value regardless of case.
        AdsNativePromptActivity.setConfigItem(config("AdmobNative", "Effect_4"));
        ActivityController<AdsNativePromptActivity> controller =
                Robolectric.buildActivity(AdsNativePromptActivity.class).setup();
        AdsNativePromptActivity activity = controller.get();

        assertEquals("Best Game", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals("Game Studio", ((TextView) activity.findViewById(R.id.subtitle)).getText().toString());
        assertEquals("Install", ((TextView) activity.findViewById(R.id.action)).getText().toString());
        // Effect 4 without a body: the body is hidden and the picture moves up under the header.
        assertEquals(View.GONE, activity.findViewById(R.id.content).getVisibility());
        View picture = activity.findViewById(R.id.frameLayoutbigpic);
        assertNotNull(picture);
        // getRules()[BELOW] holds the id of the view the picture sits below, here relativeLayout2.
        assertEquals(R.id.relativeLayout2,
                ((RelativeLayout.LayoutParams) picture.getLayoutParams()).getRules()[RelativeLayout.BELOW]);

        // Index 0 is the banner event, whose name ends with the ad type and which has no
        // parameters; PromptPage_Shown comes second.
        assertEquals("iHandyAds_Banner_PromptPage_Shown_AdmobNative {}", events().get(0));
        assertEquals("PromptPage_Shown {libName=libAds, vendorID=unit-1, vendorName=AdmobNative}", events().get(1));
        // Runs the main looper tasks due within 5 seconds; that is what makes
        // PromptPage_DisplayLong appear, so it is posted with a delay no longer than that.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(events().contains("PromptPage_DisplayLong {libName=libAds, vendorID=unit-1, vendorName=AdmobNative}"));

        activity.onBackPressed();
        assertTrue(events().contains("PromptPage_Click_Back {libName=libAds, vendorID=unit-1, vendorName=AdmobNative}"));
        // Closed is expected only after the lifecycle reaches destroy, not at the back press.
        controller.pause().stop().destroy();
        assertTrue(events().contains("PromptPage_Closed {libName=libAds, vendorID=unit-1, vendorName=AdmobNative}"));
        assertTrue(TestAds.isReleased(ad));

        // The statics are cleared, so the next page takes a new ad.
        NativeAd next = TestAds.contentAd("Next", "", "Body", "Go");
        AdsNativePromptActivity.setNativeAd(next);
        AdsNativePromptActivity.setConfigItem(config("AdmobNative", "effect_2"));
        ActivityController<AdsNativePromptActivity> second =
                Robolectric.buildActivity(AdsNativePromptActivity.class).setup();
        assertEquals("Next", ((TextView) second.get().findViewById(R.id.title)).getText().toString());
        assertEquals("Body", ((TextView) second.get().findViewById(R.id.content)).getText().toString());
        // Effect 2 puts the picture first, under the close button.
        View primary = second.get().findViewById(R.id.primary_view);
        // Index 1 in its parent, as position 0 holds the close button.
        assertEquals(1, ((ViewGroup) primary.getParent()).indexOfChild(primary));
        // Destroyed so this second page is not left running.
        second.pause().stop().destroy();
    }

    @Test
    public void anUnknownEffectStillDrawsTheAdAndItsCloseButtonEndsThePage() {
        NativeAd ad = TestAds.contentAd("Title", "Sub", "Body", "Go");
        AdsNativePromptActivity.setNativeAd(ad);
        AdsNativePromptActivity.setConfigItem(config("AdmobNative", "no_such_effect"));
        ActivityController<AdsNativePromptActivity> controller =
                Robolectric.buildActivity(AdsNativePromptActivity.class).setup();
        AdsNativePromptActivity activity = controller.get();

        assertEquals("Title", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        // The close button on the ad ends the page.
        activity.findViewById(R.id.close_btn).performClick();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        // Closed must be the very last event, so nothing is logged after it during destroy.
        assertEquals("PromptPage_Closed {libName=libAds, vendorID=unit-1, vendorName=AdmobNative}",
                events().get(events().size() - 1));
    }

    @Test
    public void aPageWithAnUnknownAdTypeStillShowsAndLogsTheVisit() {
        AdsNativePromptActivity.setNativeAd(TestAds.contentAd("Title", "Sub", "Body", "Go"));
        // An ad type the page does not know, with an effect it does know.
        AdsNativePromptActivity.setConfigItem(config("NoSuchType", "effect_1"));
        ActivityController<AdsNativePromptActivity> controller =
                Robolectric.buildActivity(AdsNativePromptActivity.class).setup();

        assertEquals("Title", ((TextView) controller.get().findViewById(R.id.title)).getText().toString());
        // Index 1 as before, after the banner event; only vendorName changes, to null, while the
        // page still draws and logs.
        assertEquals("PromptPage_Shown {libName=libAds, vendorID=unit-1, vendorName=null}", events().get(1));
        controller.pause().stop().destroy();
    }
}
