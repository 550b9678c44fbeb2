/*
 * Adds only setImageSrc, a named pass-through to setImageResource; everything else, drawing
 * included, is ImageView's own.
 */
package com.ralraria.alarmclock.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * One image of the desk clock (a digit, a weekday, AM/PM or the alarm ring), set by drawable id.
 */
public class RotateableView extends ImageView {

	public RotateableView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageSrc(int drawableRes) {
		setImageResource(drawableRes);
	}
}
