/*
 * Shows the provider's alarms through a CursorAdapter. Its cursor is queried again in onResume and
 * after each switch change, and released in onDestroy by passing null. Each row builds an Alarm
 * from the cursor to fill its views and to bind its switch to AlarmDao.enableAlarm. A tap on a row
 * and the add button both open SetAlarm with the alarm id and a flag telling whether the alarm was
 * just added.
 */
package com.ralraria.alarmclock;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The alarm list: each alarm's time, label and on/off switch. A tap opens SetAlarm for the alarm;
 * the add button makes a new alarm and opens SetAlarm for it, which drops it again unless saved.
 */
public class AlarmClock extends HSAppCompatActivity {

    private AlarmsAdapter adapter;

    private class AlarmsAdapter extends CursorAdapter {

        AlarmsAdapter(Context context) {
            // Starts with no cursor, so onResume supplies the first one; flag 0 leaves automatic
            // requery off.
            super(context, null, 0);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.alarm_time_row, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // Copies the row's values now, because the switch listener runs later, after the
            // cursor has moved to other rows.
            final Alarm alarm = new Alarm(cursor);
            // The row shows the next time hour:minutes occurs, computed now, rather than the
            // stored alarm time.
            String format = AlarmDao.is24HourMode(context) ? "kk:mm" : "h:mm aa";
            ((TextView) view.findViewById(R.id.time)).setText(
                    DateFormat.format(format, AlarmDao.calculateAlarm(alarm.hour, alarm.minutes)));
            ((TextView) view.findViewById(R.id.label)).setText(alarm.getLabelOrDefault(context));
            CompoundButton onOff = view.findViewById(R.id.alarm_on);
            // Clearing the old listener before setChecked keeps a recycled row from firing the
            // previous alarm's listener while it is bound again.
            onOff.setOnCheckedChangeListener(null);
            onOff.setChecked(alarm.enabled);
            onOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    AlarmDao.enableAlarm(AlarmClock.this, alarm.id, isChecked);
                    // A fresh cursor redraws the list; changeCursor closes the old one.
                    changeCursor(AlarmDao.getAlarmsCursor(getContentResolver()));
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarm_clock);

        ListView list = findViewById(R.id.alarms_list);
        adapter = new AlarmsAdapter(this);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item id is the row's _id column, which the cursor must provide; Alarm ids
                // are int, hence the cast.
                editAlarm((int) id, false);
            }
        });

        findViewById(R.id.add_alarm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is inserted, switched off, before SetAlarm opens, so SetAlarm receives
                // the id of a row that exists.
                editAlarm(AlarmDao.addAlarm(AlarmClock.this), true);
            }
        });
    }

    private void editAlarm(int alarmId, boolean added) {
        Intent intent = new Intent(this, SetAlarm.class);
        intent.putExtra("alarm_id", alarmId);
        intent.putExtra("alarm_added", added);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Queries again each time the screen comes back, picking up edits made in SetAlarm.
        adapter.changeCursor(AlarmDao.getAlarmsCursor(getContentResolver()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null closes the current cursor.
        adapter.changeCursor(null);
    }
}
