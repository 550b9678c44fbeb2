/*
 * Base for activities that exist only to show one dialog, able to appear over the lock screen and
 * wake the display. launchActivity starts a subclass. On the first onResume, the dialog from the
 * subclass's createDialog is shown, and dismissing that dialog finishes the activity. The
 * dialogShown flag keeps later resumes from building a second dialog.
 */
package net.vallara.autopilot.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

public abstract class AlertActivity extends AppCompatActivity implements DialogInterface.OnDismissListener
{
    private AlertDialog dialog = null;

    /**
     * Set before createDialog runs, so a null result is not retried on later resumes either.
     */
    private boolean dialogShown = false;

    public static void launchActivity(Context context, Class clazz, Bundle arguments)
    {
        Intent intent = new Intent(context, clazz);
        // NEW_TASK lets this be started from a context that is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (arguments != null)
        {
            intent.putExtras(arguments);
        }
        context.startActivity(intent);
    }

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override protected void onResume()
    {
        super.onResume();
        if (!dialogShown)
        {
            dialogShown = true;
            dialog = createDialog();
            if (dialog != null)
            {
                dialog.show();

                // Runs after show() because the dialog's buttons exist only once it is shown.
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
                dialog.setOnDismissListener(this);
            }
        }
    }

    @Override protected void onStop()
    {
        // Dismiss when finishing, or without finishing when a configuration change recreates this
        // activity, which then shows its own dialog. A merely stopped activity keeps its dialog
        // for when it returns.
        if (isFinishing() || isChangingConfigurations())
        {
            if (dialog != null)
            {
                // Clearing the listener keeps the dismissal during a configuration change from
                // calling finish() on an activity that is being recreated.
                if (!isFinishing())
                {
                    dialog.setOnDismissListener(null);
                }
                dialog.dismiss();
            }
        }
        super.onStop();
    }

    @Override public void onDismiss(DialogInterface dialog)
    {
        // However the dialog closes, the activity ends with it, so no empty window is left behind.
        finish();
    }

    // return null if dialog not shown
    protected abstract AlertDialog createDialog();

}
