/*
 * Holds the volume only in memory, since setPersistent(false) keeps it out of SharedPreferences.
 * The owner must call setVolume with the stored value and save whatever value its listener
 * receives. A new seek bar is built for each dialog, starting at the current volume.
 */
package com.ralraria.alarmclock.settingwidgets;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

/**
 * The alarm volume, 0 to 100 percent, picked on a seek bar in a dialog. OK reports the new value
 * as an Integer to the OnPreferenceChangeListener.
 */
@SuppressWarnings("deprecation")
public class myVolumePreference extends DialogPreference {

	private int volume;
	private SeekBar seekBar;

	public myVolumePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPersistent(false);
	}

	public void setVolume(int volume) {
		this.volume = volume;
		setSummary(volume + "%");
	}

	@Override
	protected View onCreateDialogView() {
		seekBar = new SeekBar(getContext());
		seekBar.setMax(100);
		seekBar.setProgress(volume);
		return seekBar;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		// A listener returning false rejects the pick, and volume keeps its old value.
		if (positiveResult && callChangeListener(Integer.valueOf(seekBar.getProgress()))) {
			volume = seekBar.getProgress();
		}
	}
}
