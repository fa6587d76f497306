/*
 * Runs one timer through boot, alarm and service under Robolectric, and prints the activity that
 * gets launched.
 */
package com.quanetra.ane.alarm.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

// Plays the hosts' part: AIR starts the extension and stores a timer, Android boots and fires the alarm.
@RunWith(RobolectricTestRunner.class)
public class AlarmExample {
	@Test
	public void run() throws Exception {
		// Sends Android log output, including the stub FREContext's status events, to standard
		// output.
		ShadowLog.stream = System.out;
		Application app = RuntimeEnvironment.getApplication();
		new AlarmExtension().createContext("");
		TimerAlarmTest.store(app, 0, TimerAlarmTest.time(TimerAlarmTest.at(0)), 1);
		// The boot broadcast is only delivered once the main looper idles.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		// Sending the alarm's PendingIntent only records the service start, and fire then runs the
		// service on that intent.
		shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation.send();
		System.out.println("Launched: " + TimerAlarmTest.fire(shadowOf(app).getNextStartedService()));
	}
}
