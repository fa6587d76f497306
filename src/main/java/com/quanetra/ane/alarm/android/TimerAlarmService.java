/*
 * Runs a timer alarm: onStart wakes the screen and disables the keyguard, then checks the timer
 * named by the "timer_no" extra. If that timer is due, it reports it and launches the app whose
 * package name is stored under "start_app". A timer is due when today's weekday flag for it is 1
 * and its stored "H:M" time is within one minute of now. The report goes to AlarmExtension as an
 * "alarm_start" event when its context exists, or otherwise into "now_alarm". The wake and
 * keyguard locks are kept in fields so release_alarm_mode can undo set_alarm_mode before stopSelf.
 */
package com.quanetra.ane.alarm.android;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.widget.Toast;

import java.util.Calendar;

public class TimerAlarmService extends Service {
	
	// 通知番号を統一.
	final int notifi_no = 99;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		set_alarm_mode();
		int timer_no = intent.getExtras().getInt("timer_no");

		if (check_past_time(timer_no)) {
			// -1 is written first, so when the event is dispatched directly no earlier timer
			// number is left stored; the else branch overwrites it.
			Assist_Data_Util.da_saveIntData(this, "now_alarm", -1);
			if (AlarmExtension.context != null) {
				AlarmExtension.context.dispatchStatusEventAsync("alarm_start", "" + timer_no);
			} else {
				Assist_Data_Util.da_saveIntData(this, "now_alarm", timer_no);

			}

			String app_name = Assist_Data_Util.da_loadStringData(this, "start_app");
			PackageManager pm = this.getPackageManager();
			Intent activity_intent = pm.getLaunchIntentForPackage(app_name);
			// NEW_TASK is required because startActivity is called from a Service rather than an
			// Activity context.
			activity_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity_intent.addCategory(Intent.CATEGORY_LAUNCHER);

			this.startActivity(activity_intent);
		}

		release_alarm_mode();
		stopSelf();
	}

	protected PowerManager.WakeLock wakelock;
	protected KeyguardManager keyguardmanager;
	protected KeyguardManager.KeyguardLock keyguardlock;

	@SuppressWarnings("deprecation")
	private void set_alarm_mode() {
		// スリープから復帰.
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakelock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "disableLock");
		wakelock.acquire(); 
		// キーロック解除.
		KeyguardManager keyguard = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		keyguardlock = keyguard.newKeyguardLock("disableLock");
		try {
			// The SecurityException is caught so that a refused keyguard change still lets the
			// alarm go on.
			keyguardlock.disableKeyguard();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	private void release_alarm_mode() {
		// ウェイクロックを解放.
		if (wakelock != null && wakelock.isHeld()) {
			wakelock.release();
		}
		// キーロックを元に戻す.
		try {
			if (keyguardlock != null) keyguardlock.reenableKeyguard();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The stored time is set on today's date. For example, "7:30" checked at 07:30:40 differs by
	 * 40000 ms and passes; at 07:31:05 it differs by 65000 ms and fails with a toast.
	 */
	private boolean check_past_time(int timer_no) {
		if (!check_alarm_enabled(timer_no)) return false;

		Calendar alarm_calendar = Calendar.getInstance();
		Calendar default_calendar = Calendar.getInstance();
		alarm_calendar.setTimeInMillis(System.currentTimeMillis());
		default_calendar.setTimeInMillis(System.currentTimeMillis());

		String time_data = Assist_Data_Util.da_loadStringData(this, "alarm_time_" + timer_no);
		String[] time_string_dims = time_data.split(":");
		if (time_string_dims.length < 2) {
			return false;
		}
		int hour = Integer.parseInt(time_string_dims[0]);
		int minute = Integer.parseInt(time_string_dims[1]);
		alarm_calendar.set(Calendar.HOUR_OF_DAY, hour);
		alarm_calendar.set(Calendar.MINUTE, minute);
		alarm_calendar.set(Calendar.SECOND, 0);

		// アラームと現状の時間を計算し、1分以上ずれていたらエラー.
		alarm_calendar.set(Calendar.MILLISECOND, 0);
		long diff = Math.abs(alarm_calendar.getTimeInMillis() - default_calendar.getTimeInMillis());
		if (diff > 60 * 1000) {
			Toast.makeText(this, "Alarm Error", Toast.LENGTH_LONG).show();
			return false;
		}

		return true;

	}

	private boolean check_alarm_enabled(int timer_no) {
		// 曜日を取得.
		Calendar cal = Calendar.getInstance();
		int day_of_week = cal.get(Calendar.DAY_OF_WEEK);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so on a Tuesday timer 2 reads the key
		// "weekday3_2".
		String day_of_week_text = "weekday" + day_of_week;

		int enabled_val = Assist_Data_Util.da_loadIntData(this, day_of_week_text + "_" + timer_no);
		if (enabled_val != 1) {
			return false;
		}

		return true;
	}

}
