/*
 * Checks under Robolectric that boot schedules one daily alarm per stored timer, and that firing
 * launches the stored app and reports to a live FREContext or else through now_alarm. It also
 * checks that a day-off, far-off or colonless timer launches nothing. store writes a timer
 * straight into the preferences, and fire runs TimerAlarmService on an intent and returns the
 * activity it started.
 */
package com.quanetra.ane.alarm.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.*;
import java.util.Calendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class TimerAlarmTest {
	final Application app = RuntimeEnvironment.getApplication();

	// Now + 30 s + minutes, cut to the minute: no test straddles one.
	static Calendar at(int minutes) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.SECOND, 30 + 60 * minutes);
		// At 10:15:40 this gives 10:16:00, and at 10:15:20 it gives 10:15:00, so at(0) is the
		// current or the next minute.
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	static String time(Calendar c) {
		// Minutes are not zero-padded, so 9:05 becomes "9:5", which still parses as 5.
		return c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE);
	}

	// Stores timer N at "hour:minute", on (1) or off (0) today, and an installed start_app.
	static void store(Context context, int timer_no, String time, int today) throws Exception {
		ComponentName main = new ComponentName("com.example.clock", "com.example.clock.Main");
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
		shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, filter);
		// The weekday key uses today's DAY_OF_WEEK; on a Tuesday, timer 2 writes "weekday3_2".
		context.getSharedPreferences("alarm_data", Context.MODE_PRIVATE).edit().putString("start_app", main.getPackageName()).putString("alarm_time_" + timer_no, time)
				.putInt("weekday" + Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + "_" + timer_no, today).commit();
	}

	static Intent fire(Intent intent) {
		// Runs onCreate and onStartCommand at once, and getNextStartedActivity gives null if no
		// activity was started.
		Robolectric.buildService(TimerAlarmService.class, intent).create().startCommand(0, 1);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	Intent fire(int timer_no) {
		return fire(new Intent(app, TimerAlarmService.class).putExtra("timer_no", timer_no));
	}

	@Test
	public void bootSetsADailyAlarmPerTimerThatStartsTheServiceWithItsNumber() throws Exception {
		// This holds near midnight too: at 00:30, past stores "23:30", which is still ahead today,
		// and the one-day shift below lands on that same time.
		Calendar past = at(-60), ahead = at(60);
		store(app, 0, time(past), 1);
		store(app, 1, time(ahead), 1);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();

		past.add(Calendar.DAY_OF_MONTH, 1);
		long[] due = { past.getTimeInMillis(), ahead.getTimeInMillis() };
		int fired = 0;
		for (ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			alarm.operation.send();
			// due is indexed by the started service's timer number, so the order of the scheduled
			// alarms does not matter.
			assertEquals(due[shadowOf(app).getNextStartedService().getIntExtra("timer_no", -1)], alarm.triggerAtTime);
			assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
			fired++;
		}
		assertEquals(2, fired);
	}

	@Test
	public void alarmLaunchesTheAppAndReportsToTheLiveContextElseToNowAlarm() throws Exception {
		store(app, 2, time(at(0)), 1);
		AlarmExtension extension = new AlarmExtension();
		extension.createContext("");
		// After dispose the static context is null, so this firing falls back to now_alarm.
		extension.dispose();
		Intent launched = fire(2);
		assertEquals("com.example.clock", launched.getPackage());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, launched.getFlags() & ~Intent.FLAG_ACTIVITY_CLEAR_TOP);
		assertEquals(2, Assist_Data_Util.da_loadIntData(app, "now_alarm"));

		extension.createContext("");
		fire(2);
		// now_alarm, left at 2 by the first firing, must be back at -1 once a context is live.
		assertEquals(-1, Assist_Data_Util.da_loadIntData(app, "now_alarm"));
		// The stub logs code and level joined by a space, so "alarm_start" is the code and "2" is
		// the level.
		assertEquals("alarm_start 2", ShadowLog.getLogsForTag("FREContext").get(0).msg);
	}

	@Test
	public void dayOffFarTimeAndTimeWithoutColonStartNothingAndReleaseTheLock() throws Exception {
		store(app, 0, time(at(0)), 0);
		store(app, 1, time(at(120)), 1);
		store(app, 2, "7", 1);
		assertNull(fire(0));
		assertNull(fire(2));
		assertNull(ShadowToast.getLatestToast());
		assertNull(fire(1));
		assertEquals("Alarm Error", ShadowToast.getTextOfLatestToast());
		// The last wake lock taken must be released even when nothing launches.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}
}
