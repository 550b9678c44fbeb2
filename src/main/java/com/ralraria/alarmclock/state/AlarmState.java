/*
 * Process-wide screen size, zero until some caller stores it.
 */
package com.ralraria.alarmclock.state;

public class AlarmState {
	public static int screenWidth = 0;
	public static int screenHeight = 0;
}
