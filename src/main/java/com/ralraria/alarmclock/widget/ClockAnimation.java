/*
 * Holds rotation and scaling Animation objects in public static fields, so any code in the app can
 * reach the same instances without passing them around.
 */
package com.ralraria.alarmclock.widget;

import android.content.Context;
import android.view.animation.Animation;

public class ClockAnimation {
	/**
	 * Being static, each field holds one value shared by every caller in the process, and a value
	 * set here replaces it for all of them.
	 */
	public static Animation anim_rotate_left_visible;// 向左旋转出现的动画
	public static Animation anim_rotate_right_visible;// 向右旋转出现的动画
	public static Animation anim_rotate_left_invisible;// 向左旋转消失的动画
	public static Animation anim_rotate_right_invisible;// 向右旋转消失的动画

	public static Animation anim_scale_to_big;// 放大动画1
	public static Animation anim_scale_to_small;// 缩小动画1

	public static Animation anim_scale_to_big_vertical;// 竖向放大动画2
	public static Animation anim_scale_to_small_vertical;// 竖向缩小动画2

	public static Animation anim_scale_to_big_vertical_reverse;// 竖向放大动画3
	public static Animation anim_scale_to_small_vertical_reverse;// 竖向缩小动画3

	public static Animation anim_rotate_scale;// 同时执行缩放和旋转

	public static Animation anim_rotate_landscape;// 从竖屏变为横屏的旋转动画
	public static Animation anim_rotate_landscapereverse;// 从横屏变为竖屏的旋转动画

	/**
	 * Takes a Context as its only input.
	 */
	public static void loadAnimationSource(Context context) {
	}

}
