/*
 * Reads and writes timer settings in the private "alarm_data" preferences, and returns fixed
 * defaults for absent keys.
 */
package com.quanetra.ane.alarm.android;

import android.content.Context;
import android.content.SharedPreferences;

public class Assist_Data_Util {

	// 設定は一つのSharedPreferencesに保存.
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("alarm_data", Context.MODE_PRIVATE);
	}

	public static void da_saveIntData(Context context, String key, int value) {
		// commit writes synchronously, so the value is stored before the method returns.
		prefs(context).edit().putInt(key, value).commit();
	}

	// A key never stored reads -1, the code's "no timer" value.
	public static int da_loadIntData(Context context, String key) {
		return prefs(context).getInt(key, -1);
	}

	public static String da_loadStringData(Context context, String key) {
		// An absent key reads as "", which timer_set_all takes as the end of the timer list.
		return prefs(context).getString(key, "");
	}

}
