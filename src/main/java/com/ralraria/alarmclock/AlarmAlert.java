/*
 * Drives the ringing screen from the Alarm parcel in the launch intent. onCreate fills in the
 * label and time, wires up snooze and dismiss, starts sound and vibration, and posts the timeout.
 * Two Runnables on one main-thread Handler act on the shared player: fadeIn raises the volume in
 * steps, and timeOut ends the alert. Every way out passes through close or onDestroy, which both
 * call stopRinging; onDestroy also releases the WakeLockHelper lock.
 */
package com.ralraria.alarmclock;

import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ralraria.alarmclock.analytics.AutopilotManager;

/**
 * The ringing screen: plays the alarm at its volume, fading in over fadeInLength minutes, vibrates
 * if asked, and offers snooze and dismiss. Left alone, it falls silent after
 * AlarmReceiver.ALARM_TIMEOUT_MINUTES and sends alarm_killed.
 */
public class AlarmAlert extends HSAppCompatActivity {

    /**
     * Off 500 ms, then on 500 ms, repeated from index 0 until cancel.
     */
    private static final long[] VIBRATE_PATTERN = {500, 500};
    // Volume steps of the fade-in
    private static final int FADE_IN_STEPS = 20;

    private Alarm alarm;
    private MediaPlayer mediaPlayer;
    private Vibrator vibrator;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The number of fade steps done so far, from 0 to FADE_IN_STEPS; play resets it to 0 before
     * the first post.
     */
    private int fadeInStep;

    private final Runnable fadeIn = new Runnable() {
        @Override
        public void run() {
            // Integer math: a volume of 80 at step 5 gives 80*5/20 = 20 percent, and step 20
            // reaches the full 80.
            fadeInStep++;
            setPlayerVolume(alarm.volume * fadeInStep / FADE_IN_STEPS);
            if (fadeInStep < FADE_IN_STEPS) {
                // Each step waits fadeInLength/20 minutes. A 2-minute fade posts every 6000 ms, 20
                // times, and then stops re-posting.
                handler.postDelayed(this, alarm.fadeInLength * DateUtils.MINUTE_IN_MILLIS / FADE_IN_STEPS);
            }
        }
    };

    private final Runnable timeOut = new Runnable() {
        @Override
        public void run() {
            // Tells AlarmReceiver that the alarm rang out with no answer, passing the alarm as
            // marshalled bytes along with the timeout in minutes.
            Intent killed = new Intent(AlarmDao.ALARM_KILLED_ACTION);
            killed.setClass(AlarmAlert.this, AlarmReceiver.class);
            killed.putExtra(AlarmDao.ALARM_RAW_DATA, AlarmDao.marshall(alarm));
            killed.putExtra("alarm_time_out", AlarmReceiver.ALARM_TIMEOUT_MINUTES);
            sendBroadcast(killed);
            // close removes the pending fadeIn and the timeout, stops the sound and ends the
            // screen.
            close();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        alarm = getIntent().getParcelableExtra(AlarmDao.ALARM_INTENT_EXTRA);
        // Without the parcel there is nothing to show or ring, so the screen ends at once;
        // onDestroy's stopRinging then finds nothing to stop.
        if (alarm == null) {
            finish();
            return;
        }
        // Lets the screen appear over the lock screen, wake the display and keep it on while
        // ringing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.alarm_alert);

        ((TextView) findViewById(R.id.alarm_label)).setText(alarm.getLabelOrDefault(this));
        ((TextView) findViewById(R.id.alarm_time)).setText(
                DateFormat.format(AlarmDao.is24HourMode(this) ? "kk:mm" : "h:mm aa", alarm.time));

        Button snooze = findViewById(R.id.snooze);
        // An interval of 0 hides snooze, leaving only dismiss.
        if (alarm.snoozeInterval == 0) {
            snooze.setVisibility(View.GONE);
        } else {
            snooze.setText(getString(R.string.alarm_alert_snooze_text, alarm.snoozeInterval));
            snooze.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The snooze is scheduled before close stops the sound and the service.
                    AlarmDao.snooze(AlarmAlert.this, alarm);
                    close();
                }
            });
        }
        findViewById(R.id.dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        play();
        // The timeout counts from the creation of the screen, not from the start of the sound.
        handler.postDelayed(timeOut, AlarmReceiver.ALARM_TIMEOUT_MINUTES * DateUtils.MINUTE_IN_MILLIS);
        AutopilotManager.getInstance().onAlarmShown();
    }

    private void play() {
        Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        try {
            // A failure anywhere up to start() is caught. The player is released and the screen
            // stays up in silence, still with vibration and the timeout.
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(this, alert);
            mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build());
            mediaPlayer.setLooping(true);
            mediaPlayer.prepare();
            // With a fade, the player starts at volume 0 and the first step comes one interval
            // later; without one, it plays at the alarm's volume from the start.
            if (alarm.fadeInLength > 0) {
                fadeInStep = 0;
                setPlayerVolume(0);
                handler.postDelayed(fadeIn, alarm.fadeInLength * DateUtils.MINUTE_IN_MILLIS / FADE_IN_STEPS);
            } else {
                setPlayerVolume(alarm.volume);
            }
            mediaPlayer.start();
        } catch (Exception ex) {
            AppLog.logErrorWithException("Cannot play the alarm sound", ex);
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }

        // Vibration does not depend on the sound, so it runs even when playback failed.
        if (alarm.vibrate) {
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_PATTERN, 0);
        }
    }

    private void setPlayerVolume(int percent) {
        if (mediaPlayer != null) {
            // Maps percent to MediaPlayer's 0.0 to 1.0 scale on both channels; 80 becomes 0.8.
            float volume = percent / 100f;
            mediaPlayer.setVolume(volume, volume);
        }
    }

    private void stopRinging() {
        // Removing the callbacks first keeps a queued fade step or timeout from running after the
        // alert has stopped.
        handler.removeCallbacks(fadeIn);
        handler.removeCallbacks(timeOut);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
    }

    /**
     * Stops the sound and ends the ringing notification's service.
     */
    private void close() {
        stopRinging();
        stopService(new Intent(this, AlarmService.class));
        finish();
    }

    /**
     * Back dismisses the alarm.
     */
    @Override
    public void onBackPressed() {
        // super finishes the activity; close then also stops the sound and the service.
        super.onBackPressed();
        close();
    }

    /**
     * However the screen closes, the sound stops and the device may sleep again.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs even when the activity ends without close. A second stopRinging does nothing,
        // because the first one nulls each field it frees.
        stopRinging();
        WakeLockHelper.releaseWakeLock();
    }
}
