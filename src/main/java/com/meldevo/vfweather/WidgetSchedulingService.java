/*
 * Handles each alarm intent that WidgetAlarmReceiver starts on a worker thread, turns it into a
 * broadcast of Constants.ACTION_TIME_TICK from the application context, and then completes the
 * wakeful intent.
 */
package com.meldevo.vfweather;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.ixvoza.meteo.utils.LogUtils;

public class WidgetSchedulingService extends IntentService {

    public static final String TAG = "alarmservice";

	public WidgetSchedulingService() {
		super("WidgetSchedulingService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Intent i=new Intent();
		
		Context ctx=getApplicationContext();
		LogUtils.LOGD(TAG, "alarm tick");
		if(ctx!=null)
		{
			
			i.setAction(Constants.ACTION_TIME_TICK);
			ctx.sendBroadcast(i);
 		
		}
		// Releases the wake lock from WidgetAlarmReceiver once the broadcast is sent.
		WidgetAlarmReceiver.completeWakefulIntent(intent);

	}
}
