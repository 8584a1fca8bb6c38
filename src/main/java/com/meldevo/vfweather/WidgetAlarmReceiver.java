package com.meldevo.vfweather;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.WakefulBroadcastReceiver;

import java.util.Calendar;

/**
 * Receives the repeating alarm and passes each tick to WidgetSchedulingService while a wake lock
 * keeps the device awake.
 */
public class WidgetAlarmReceiver extends WakefulBroadcastReceiver {
	private AlarmManager alarmMgr;

	private PendingIntent alarmIntent;

	@Override
	public void onReceive(Context context, Intent intent) {

		// This is the Intent to deliver to our service.
		Intent service = new Intent(context, WidgetSchedulingService.class);

		// Start the service, keeping the device awake while it is launching.
		startWakefulService(context, service);
	}

	/**
	 * Schedules an inexact repeating wakeup every 60 seconds of elapsed realtime, then enables the
	 * boot receiver.
	 */
	public void setAlarm(Context context) {
		alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, WidgetAlarmReceiver.class);
		alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.set(Calendar.SECOND, 0);

		// The first trigger is 60000 ms after boot. On a device that has been up longer, that time
		// is already past, so the alarm fires at once. The calendar above does not affect this.
		alarmMgr.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, 60 * 1000, 60 * 1000, alarmIntent);

		// enable boot receiver

		ComponentName receiver = new ComponentName(context, WidgetBootReceiver.class);
		PackageManager pm = context.getPackageManager();

		pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

	}

	/**
	 * Cancels the alarm that setAlarm set, from this or any other instance, and disables the boot
	 * receiver.
	 */
	public void cancelAlarm(Context context) {
		alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, WidgetAlarmReceiver.class), 0);

		if (alarmMgr != null) {
			try {
				alarmMgr.cancel(alarmIntent);
			} catch (Exception e) {
			}
		}

		// disable boot receiver
		ComponentName receiver = new ComponentName(context, WidgetBootReceiver.class);
		PackageManager pm = context.getPackageManager();

		pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

	}
}
