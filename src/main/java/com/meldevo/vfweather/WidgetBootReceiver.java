/*
 * Sets the widget alarm again through a new WidgetAlarmReceiver when boot completes; any other
 * action is ignored.
 */
package com.meldevo.vfweather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Enabled by WidgetAlarmReceiver while a widget exists: sets the widget's alarm again after a
 * reboot.
 */
public class WidgetBootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			new WidgetAlarmReceiver().setAlarm(context);
		}
	}
}
