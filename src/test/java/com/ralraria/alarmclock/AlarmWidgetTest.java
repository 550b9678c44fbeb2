/*
 * Places AlarmDigitalWidget through Robolectric's ShadowAppWidgetManager and reads back which
 * drawable each ImageView was loaded from. The big minute digits are checked against the clock and
 * the small digits against the next alarm. The alarm is added straight through the content
 * provider, and AlarmDao.setNextAlert recomputes the next alert.
 * Alarm4Widget.scheduleInstantUpdate and a main-looper idle then redraw the widget before it is
 * read again. A second test clicks the widget's targets and checks which activities start.
 */
package com.ralraria.alarmclock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AlarmWidgetTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Indexed by digit value, so BIG[7] is the drawable for a 7; the entries must stay in order 0
     * to 9, as must SMALL's.
     */
    private static final int[] BIG = {R.drawable.widget_bignum_0_1280x720, R.drawable.widget_bignum_1_1280x720,
            R.drawable.widget_bignum_2_1280x720, R.drawable.widget_bignum_3_1280x720, R.drawable.widget_bignum_4_1280x720,
            R.drawable.widget_bignum_5_1280x720, R.drawable.widget_bignum_6_1280x720, R.drawable.widget_bignum_7_1280x720,
            R.drawable.widget_bignum_8_1280x720, R.drawable.widget_bignum_9_1280x720};
    private static final int[] SMALL = {R.drawable.widget_smallnum_0_1280x720, R.drawable.widget_smallnum_1_1280x720,
            R.drawable.widget_smallnum_2_1280x720, R.drawable.widget_smallnum_3_1280x720, R.drawable.widget_smallnum_4_1280x720,
            R.drawable.widget_smallnum_5_1280x720, R.drawable.widget_smallnum_6_1280x720, R.drawable.widget_smallnum_7_1280x720,
            R.drawable.widget_smallnum_8_1280x720, R.drawable.widget_smallnum_9_1280x720};

    /**
     * Works only for an ImageView whose drawable came from a resource; getCreatedFromResId gives
     * the id it was created from.
     */
    private static int image(View widget, int id) {
        return shadowOf(((ImageView) widget.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Places a widget; the provider's update reaches Alarm4Widget, which redraws on the main looper. */
    private View placeWidget() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(AlarmDigitalWidget.class, R.layout.alarm_widget_digital);
        shadowOf(Looper.getMainLooper()).idle();
        return widgets.getViewFor(id);
    }

    @Test
    public void widgetShowsTheTimeAndTheNextAlarm() {
        View widget = placeWidget();
        Calendar now = Calendar.getInstance();
        int minute = now.get(Calendar.MINUTE);
        // For minute 37 the right big digit must be BIG[7] and the left one BIG[3].
        assertEquals(BIG[minute % 10], image(widget, R.id.large_minute_second));
        assertEquals(BIG[minute / 10], image(widget, R.id.large_minute_first));
        // No alarm: the small digits and bell are dark and hidden.
        assertEquals(R.drawable.widget_smallbell_dark_1280x720, image(widget, R.id.littlebell));
        assertEquals(View.GONE, widget.findViewById(R.id.SmallImage).getVisibility());

        ContentValues values = new ContentValues();
        values.put("hour", 7);
        values.put("minutes", 45);
        values.put("enabled", true);
        // Only hour, minutes and enabled are set; the other columns take whatever the provider
        // stores by default.
        app.getContentResolver().insert(Alarm.AlarmUris.CONTENT_URI, values);
        AlarmDao.setNextAlert(app);
        new Alarm4Widget().scheduleInstantUpdate(app);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, widget.findViewById(R.id.SmallImage).getVisibility());
        assertEquals(R.drawable.widget_smallbell_1280x720, image(widget, R.id.littlebell));
        // For 07:45 the leading zero of the hour is drawn with the dark 8 drawable, and 7, 4 and 5
        // fill the next three digits.
        assertEquals(R.drawable.widget_smallnum_8_dark_1280x720, image(widget, R.id.hourfirst));
        assertEquals(SMALL[7], image(widget, R.id.hoursecond));
        assertEquals(SMALL[4], image(widget, R.id.minutefirst));
        assertEquals(SMALL[5], image(widget, R.id.minutesecond));
        // 7:45 is before noon, so the AM marker is expected.
        assertEquals(R.drawable.widget_smallam_1280x720, image(widget, R.id.smallapm));
    }

    @Test
    public void clickTargetsOpenTheAlarmListAndTheDeskClock() {
        View widget = placeWidget();
        widget.findViewById(R.id.alertedit).performClick();
        // getNextStartedActivity takes intents off Robolectric's queue in start order, so each
        // click is checked against its own activity.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmClock.class.getName(), started.getComponent().getClassName());
        widget.findViewById(R.id.mainshow).performClick();
        started = shadowOf(app).getNextStartedActivity();
        assertEquals(DeskClock.class.getName(), started.getComponent().getClassName());
    }
}
