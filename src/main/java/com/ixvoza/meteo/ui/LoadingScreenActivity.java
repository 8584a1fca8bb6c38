/*
 * Splash screen that shows its layout, applies the saved language through SessionManager and,
 * after about one second, starts MeteoVodafone and finishes itself. The wait runs on a separate
 * thread, and onDestroy interrupts it so the main screen is not started once the splash is gone.
 */
package com.ixvoza.meteo.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.meldevo.vfweather.MeteoVodafone;
import com.meldevo.vfweather.R;
import com.ixvoza.meteo.utils.LogUtils;
import com.ixvoza.meteo.utils.SessionManager;

public class LoadingScreenActivity extends FragmentActivity {

	private static final String TAG = "LoadingScreenActivity";
	private long startRequest;
	private Thread waitThread;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.LOGD(TAG, "oncreate");
		setContentView(R.layout.splash_screen);
		startRequest = System.currentTimeMillis();
		
		hackSoftGoToMain();
		
		SessionManager.forceLanguageChange(this, SessionManager.getLanguage(this));
		
		LogUtils.LOGD(TAG, "oncreate");
	}
	
	public void hackSoftGoToMain(){
		long stopTime = System.currentTimeMillis();
		// startRequest is set just before this call, so the remaining time is close to 1000 ms and
		// the thread path is taken. The thread then sleeps a full second rather than only the time
		// that remains.
		if((startRequest + 1000) - stopTime > 0){
			waitThread = new Thread(new Runnable(){

				@Override
				public void run() {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						// The splash was closed or rotated during the wait.
						return;
					}
					continueToMain();
					
				}});
			waitThread.start();
		}else{
			continueToMain();
		}
	}
	
	@Override
	protected void onDestroy() {
		if (waitThread != null)
			waitThread.interrupt();
		super.onDestroy();
	}

	/**
	 * setResult only matters to a caller that started this activity for a result. finish removes
	 * the splash, so back does not return to it.
	 */
	private void continueToMain(){
		Intent resultIntent = new Intent(this, MeteoVodafone.class);
		startActivity(resultIntent);
		setResult(Activity.RESULT_OK);
		finish();
	}
}
