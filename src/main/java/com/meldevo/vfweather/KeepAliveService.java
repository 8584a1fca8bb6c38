/*
 * Runs a watchdog as a started service. A receiver records the time of each ACTION_KEEPALIVE
 * broadcast in lastTimestamp, and a static TimerCustom with a 30000 ms timeout checks that time.
 * When a check finds more than 60000 ms without a ping, reinit calls MeteoAppWidgetProvider's
 * getConfiguration and then restartService. Each check also broadcasts ACTION_KEEPALIVE_ACK.
 * onDestroy unregisters the receiver and stops the timer.
 */
package com.meldevo.vfweather;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.ixvoza.meteo.utils.LogUtils;
import com.ixvoza.meteo.utils.TimerCustom;

public class KeepAliveService extends Service {
	private static final String TAG = "vftag_keepalive";
	/**
	 * Static, so one timer is shared by every service instance in the process; onStartCommand
	 * creates it only while it is null.
	 */
	public static TimerCustom checkServiceAlive;

	public static long lastTimestamp;
	static final String ACTION_KEEPALIVE = "com.ixvoza.meteo.action.KEEPALIVE";
	static final String ACTION_KEEPALIVE_ACK = "com.ixvoza.meteo.action.KEEPALIVE_ACK";
	

	private final BroadcastReceiver mKeepAliveReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            LogUtils.LOGD(TAG, "onReceive" + action);
            if (action.equals(ACTION_KEEPALIVE)){
            	lastTimestamp  = System.currentTimeMillis();
            }
        }
    };
    
    private static final IntentFilter sIntentFilter = new IntentFilter();
	static {
		sIntentFilter.addAction(ACTION_KEEPALIVE);
		
	}
	
    public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtils.LOGD(TAG, "KeepAlive onCreate");
		
		final int result = super.onStartCommand(intent, flags, startId);
		
		 // Registration is attempted on every start command; a failure is logged and the service
		 // carries on.
		 try {
		        registerReceiver(mKeepAliveReceiver, sIntentFilter);
		    } catch (final Exception e) {
		    	LogUtils.LOGD(TAG, "Unable to register keepaliveReceiver");
		    }
		   
		if (checkServiceAlive == null){
		
			// Reset before the first check so that a new timer does not compare against an old or
			// zero timestamp and restart at once.
			lastTimestamp = System.currentTimeMillis();
			checkServiceAlive = new TimerCustom() {
				
				@Override
				public void action() {
					// restart everything when no keep-alive ping arrived within the last minute
					if ((System.currentTimeMillis() - lastTimestamp) > 60000){
						LogUtils.LOGD(TAG, "Keep alive reveiver didn't received ping after 66 sec");
						reinit();
					}
					broadcastKeepAlivePing(getApplicationContext());
					
				}
			};
		}
		checkServiceAlive.setTimeout(30000);
		checkServiceAlive.startTimer();
		return result;
	}
  private void broadcastKeepAlivePing(Context  ctx){
	  Intent i = new Intent();
	  if (ctx != null){
		  i.setAction(ACTION_KEEPALIVE_ACK);
		  ctx.sendBroadcast(i);
	  }
  }
    
	public void onDestroy() {
		super.onDestroy();
		LogUtils.LOGD(TAG, "KeepALive onDestroy");
		try {
			unregisterReceiver(mKeepAliveReceiver);
			checkServiceAlive.stopTimer();
		} catch (final Exception e) {
			LogUtils.LOGD(TAG, "Unable to unregister keepaliveReceiver");
		}
		checkServiceAlive.stopTimer();
		

	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (intent != null){
			LogUtils.LOGD(TAG, "UpdateService onStart" + intent.getAction());
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		LogUtils.LOGD(TAG, "UpdateService onBind");
		// Returning null means clients cannot bind; the service is only ever started.
		return null;
	}
	
	
		
		private void reinit(){
			LogUtils.LOGD(TAG, "reinit");
			MeteoAppWidgetProvider.getConfiguration(getApplicationContext());
			MeteoAppWidgetProvider.restartService(getApplicationContext());
		}
	
	
	


}
