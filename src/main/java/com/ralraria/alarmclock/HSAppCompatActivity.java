/*
 * Base activity that reports create, start, stop and destroy events to SessionMonitor. On stop it
 * also reports whether a back press caused the stop. The flag is cleared when the activity starts
 * and on the first back key press, and set only after the default back handling has run.
 */
package com.ralraria.alarmclock;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.tormerio.app.framework.SessionMonitor;

public class HSAppCompatActivity extends AppCompatActivity {
    private boolean backPressed = false;

    /**
     * Dismissed and cleared on destroy through dismissDialog. The null check lets repeated calls
     * do nothing.
     */
    private AlertDialog dialog = null;

    public void dismissDialog() {
        if (this.dialog != null) {
            this.dialog.dismiss();
            this.dialog = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after super.onBackPressed, so a stop caused by finishing this activity reports true.
        this.backPressed = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SessionMonitor.onActivityCreate(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissDialog();
        SessionMonitor.onActivityDestroy(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first, non-repeated back press clears the flag.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            this.backPressed = false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each visible session starts with the flag cleared, so an earlier back press is not
        // carried into the next stop.
        this.backPressed = false;
        SessionMonitor.onActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        SessionMonitor.onActivityStop(this, this.backPressed);
    }
}
