/*
 * Robolectric tests for FullAdActivity, which shows a native ad handed over beforehand through the
 * static setNativeAd. setUp builds a content ad, registers it with an adapter so it sits in that
 * adapter's holder, tags it alarm_page and makes it pending. The first test checks that starting
 * the page consumes the pending ad, fills the title, subtitle and action views, logs a viewed
 * event, and that closing releases the ad and takes it out of the holder. The second checks that a
 * click on the ad logs a click event and finishes the page. Events are read back from log lines
 * under the HSAnalytics tag.
 */
package com.bravoria.adadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravoria.adadapter.ContainerView.NativeAdContainerView;
import com.ralraria.alarmclock.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FullAdActivityTest {

    private NativeAd ad;

    @Before
    public void setUp() {
        // Clears the log so events from earlier tests do not shift the index used in
        // events().get(0).
        ShadowLog.clear();
        // Arguments are headline, advertiser, body and call to action; the body is never checked
        // on this page.
        ad = TestAds.loadedThroughAdapter(RuntimeEnvironment.getApplication(),
                TestAds.contentAd("Best Game", "Game Studio", "Play it now", "Install"));
        // The tag reaches the events as the ui_tag parameter.
        ad.uiTag = "alarm_page";
        FullAdActivity.setNativeAd(ad);
    }

    /**
     * Log order is kept, so index 0 is the first event logged in the test.
     */
    private static List<String> events() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HSAnalytics")) {
            events.add(item.msg);
        }
        return events;
    }

    @Test
    public void showsThePendingAdClosesAndReleasesTheAdItShowed() {
        // setup() runs the activity through create, start and resume.
        ActivityController<FullAdActivity> controller = Robolectric.buildActivity(FullAdActivity.class).setup();
        FullAdActivity activity = controller.get();
        // The pending slot is emptied once the page takes the ad, so a later launch cannot reuse
        // it.
        assertNull(FullAdActivity.pendingNativeAd);

        View root = activity.findViewById(R.id.root_view);
        assertEquals("Best Game", ((TextView) root.findViewById(R.id.title)).getText().toString());
        assertEquals("Game Studio", ((TextView) root.findViewById(R.id.subtitle)).getText().toString());
        assertEquals("Install", ((TextView) root.findViewById(R.id.action)).getText().toString());
        assertEquals("AcbAdNative_Tier2Page_Viewed {clickToPage_adapter=AdmobNative, clickToPage_ui_tag=alarm_page}",
                events().get(0));
        // While it is shown, the ad is still in the adapter's holder.
        assertNotNull(ad.getHolder());

        activity.findViewById(R.id.close_btn).performClick();
        assertTrue(activity.isFinishing());
        // Driven on to destroy, where the release is expected to happen.
        controller.pause().stop().destroy();
        assertTrue(TestAds.isReleased(ad));
        // The shown ad leaves its adapter's holder, so it is not served again.
        assertNull(ad.getHolder());
    }

    @Test
    public void aClickOnTheAdIsLoggedAndClosesThePage() {
        FullAdActivity activity = Robolectric.buildActivity(FullAdActivity.class).setup().get();
        ViewGroup root = activity.findViewById(R.id.root_view);
        ((NativeAdContainerView) root.getChildAt(0)).getContentView().performClick();
        // Checked with contains rather than an index, since the viewed event is logged first.
        assertTrue(events().contains(
                "AcbAdNative_Tier2Page_Clicked {pageClicked_adapter=AdmobNative, pageClicked_ui_tag=alarm_page}"));
        assertTrue(activity.isFinishing());
    }
}
