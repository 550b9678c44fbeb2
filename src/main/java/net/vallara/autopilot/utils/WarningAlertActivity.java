/*
 * Shows a warning message in a dialog with a single OK button. showWarning packs the message into
 * the launch extras under a key that createDialog reads back.
 */
package net.vallara.autopilot.utils;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

public class WarningAlertActivity extends AlertActivity
{
    public static void showWarning(Context context, String message)
    {
        Bundle arguments = new Bundle();
        arguments.putString("warning_message", message);
        launchActivity(context, WarningAlertActivity.class, arguments);
    }

    @Override protected AlertDialog createDialog()
    {
        String warningMessage = getIntent().getStringExtra("warning_message");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(warningMessage);
        builder.setTitle("Autopilot Warning");
        // With a null listener the button still dismisses the dialog, so OK ends the activity
        // through AlertActivity.onDismiss.
        builder.setPositiveButton("OK", null);

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
