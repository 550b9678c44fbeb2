/*
 * Reads the alarm once in onCreate, fills the picker, label and checkbox from it, and writes them
 * back only on Save. An alarm passed with alarm_added true is a fresh row, and leaving without
 * Save removes it. Clearing the added flag in the Save handler keeps onPause from deleting the row
 * just saved. Save first cancels a pending snooze of this alarm, by broadcast to AlarmReceiver.
 */
package com.ralraria.alarmclock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TimePicker;

/**
 * Edits one alarm (extra "alarm_id"): its time, label and on/off. Save stores and schedules it;
 * the advanced button opens AdvancedActivity for the same alarm.
 */
public class SetAlarm extends HSAppCompatActivity {

    private int alarmId;
    private TimePicker timePicker;
    private EditText label;
    private CheckBox enabled;
    // A just-added alarm, deleted when the screen closes without Save
    private boolean added;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing id becomes -1 and goes to the lookup like any other id; a null result closes
        // the screen before any view is set up.
        alarmId = getIntent().getIntExtra("alarm_id", -1);
        Alarm alarm = AlarmDao.getAlarmById(this, alarmId);
        if (alarm == null) {
            finish();
            return;
        }
        added = getIntent().getBooleanExtra("alarm_added", false);
        setContentView(R.layout.set_alarm);

        timePicker = findViewById(R.id.time_picker);
        // The picker shows 12- or 24-hour form as AlarmDao.is24HourMode answers for this context.
        timePicker.setIs24HourView(AlarmDao.is24HourMode(this));
        timePicker.setCurrentHour(alarm.hour);
        timePicker.setCurrentMinute(alarm.minutes);
        label = findViewById(R.id.label);
        label.setText(alarm.label);
        enabled = findViewById(R.id.enabled);
        enabled.setChecked(alarm.enabled);

        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAlarm();
                added = false;
                finish();
            }
        });
        findViewById(R.id.advanced).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SetAlarm.this, AdvancedActivity.class);
                // Only the id is passed, so AdvancedActivity loads the row itself.
                intent.putExtra("alarm_id", alarmId);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // isFinishing tells a real close from a pause for another screen such as AdvancedActivity,
        // so the new row survives that trip.
        if (added && isFinishing()) {
            AlarmDao.deleteAlarm(this, alarmId);
        }
    }

    private void saveAlarm() {
        // A snooze of this alarm would ring at the old setting.
        if (AlarmDao.getSnoozedAlarmId(this) == alarmId) {
            // The cancel goes as an explicit broadcast to AlarmReceiver, which handles it before
            // looking for any alarm data.
            Intent cancelSnooze = new Intent(AlarmDao.CANCEL_SNOOZE_ACTION);
            cancelSnooze.setClass(this, AlarmReceiver.class);
            sendBroadcast(cancelSnooze);
        }
        // getCurrentHour gives 0 to 23 even in 12-hour view; for example, 7 PM is stored as 19.
        AlarmDao.setAlarm(this, alarmId, timePicker.getCurrentHour(), timePicker.getCurrentMinute(),
                enabled.isChecked(), label.getText().toString());
    }
}
