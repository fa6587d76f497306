/*
 * Calls Assist_Alarm_Util.timer_set_all with the receiving context for every broadcast this
 * receiver gets, whatever its action.
 */
package com.quanetra.ane.alarm.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class TimerAlarmInitReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
		}

		Log.v("Comment", "Recieve");
		Assist_Alarm_Util.timer_set_all(context);
	}

}
