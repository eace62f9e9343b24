package com.tutk.Ui.Event;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts the alarms of each camera (by UID) that the user has not looked at yet.
 */
public class UnhandledAlarmPreferences {

	private SharedPreferences mPreferences;

	public UnhandledAlarmPreferences(Context context) {
		mPreferences = context.getSharedPreferences("unhandled_alarm", Context.MODE_PRIVATE);
	}

	/**
	 * Counts one more alarm for the uid and returns its new count.
	 */
	public int addAlarm(String uid) {
		int count = mPreferences.getInt(uid, 0) + 1;
		mPreferences.edit().putInt(uid, count).commit();
		return count;
	}
}
