package com.ralraria.alarmclock;

import android.app.Activity;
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
public class SetAlarm extends Activity {

    private int alarmId;
    private TimePicker timePicker;
    private EditText label;
    private CheckBox enabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        alarmId = getIntent().getIntExtra("alarm_id", -1);
        Alarm alarm = AlarmDao.getAlarmById(this, alarmId);
        if (alarm == null) {
            finish();
            return;
        }
        setContentView(R.layout.set_alarm);

        timePicker = (TimePicker) findViewById(R.id.time_picker);
        timePicker.setIs24HourView(AlarmDao.is24HourMode(this));
        timePicker.setCurrentHour(alarm.hour);
        timePicker.setCurrentMinute(alarm.minutes);
        label = (EditText) findViewById(R.id.label);
        label.setText(alarm.label);
        enabled = (CheckBox) findViewById(R.id.enabled);
        enabled.setChecked(alarm.enabled);

        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAlarm();
                finish();
            }
        });
        findViewById(R.id.advanced).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SetAlarm.this, AdvancedActivity.class);
                intent.putExtra("alarm_id", alarmId);
                startActivity(intent);
            }
        });
    }

    private void saveAlarm() {
        // A snooze of this alarm would ring at the old setting.
        if (AlarmDao.getSnoozedAlarmId(this) == alarmId) {
            Intent cancelSnooze = new Intent(AlarmDao.CANCEL_SNOOZE_ACTION);
            cancelSnooze.setClass(this, AlarmReceiver.class);
            sendBroadcast(cancelSnooze);
        }
        AlarmDao.setAlarm(this, alarmId, timePicker.getCurrentHour(), timePicker.getCurrentMinute(),
                enabled.isChecked(), label.getText().toString());
    }
}
