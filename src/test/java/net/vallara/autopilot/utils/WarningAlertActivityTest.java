/*
 * Checks that showWarning starts WarningAlertActivity and that the activity shows the given text
 * in a dialog. The test takes the intent that Robolectric recorded, builds the activity from it
 * and then reads the newest dialog.
 */
package net.vallara.autopilot.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WarningAlertActivityTest {

    @Test
    public void showWarningOpensTheScreenWithTheMessage() {
        Application app = RuntimeEnvironment.getApplication();
        WarningAlertActivity.showWarning(app, "Check the config");

        // Robolectric records started activities instead of launching them, so the intent is taken
        // from the shadow application and run by hand.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WarningAlertActivity.class.getName(), started.getComponent().getClassName());
        // The activity is built only from the recorded intent, so the message must travel in that
        // intent's extras.
        Robolectric.buildActivity(WarningAlertActivity.class, started).setup();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // android.R.id.message is the view in which the platform's alert dialog shows its message
        // text.
        assertEquals("Check the config", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
