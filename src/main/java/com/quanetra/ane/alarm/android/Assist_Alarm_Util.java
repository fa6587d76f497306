/*
 * Turns each stored "hour:minute" timer into a repeating daily RTC_WAKEUP alarm that starts
 * TimerAlarmService with the timer's number in the intent.
 */
package com.quanetra.ane.alarm.android;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class Assist_Alarm_Util {

	// Sets a daily alarm for each stored timer, from 0 up to the first without "hour:minute".
	public static void timer_set_all(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		for (int timer_no = 0;; timer_no++) {
			// A missing key reads as "", and both "" and "7" split into one part, which ends the
			// loop, so timers must be numbered without gaps.
			String[] time_string_dims = Assist_Data_Util.da_loadStringData(context, "alarm_time_" + timer_no).split(":");
			if (time_string_dims.length < 2) return;

			Calendar alarm_calendar = Calendar.getInstance();
			// Non-numeric parts throw NumberFormatException out of the method, and alarms already
			// set for earlier timers stay set.
			alarm_calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time_string_dims[0]));
			alarm_calendar.set(Calendar.MINUTE, Integer.parseInt(time_string_dims[1]));
			alarm_calendar.set(Calendar.SECOND, 0);
			alarm_calendar.set(Calendar.MILLISECOND, 0);
			// 過ぎていたら翌日.
			if (alarm_calendar.getTimeInMillis() <= System.currentTimeMillis()) alarm_calendar.add(Calendar.DAY_OF_MONTH, 1);

			Intent intent = new Intent(context, TimerAlarmService.class);
			intent.putExtra("timer_no", timer_no);
			// The request code keeps one PendingIntent per timer.
			PendingIntent pending = PendingIntent.getService(context, timer_no, intent, PendingIntent.FLAG_IMMUTABLE);
			// At 10:00, "9:30" first fires tomorrow at 9:30 and then every 24 hours.
			am.setRepeating(AlarmManager.RTC_WAKEUP, alarm_calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pending);
		}
	}

}
