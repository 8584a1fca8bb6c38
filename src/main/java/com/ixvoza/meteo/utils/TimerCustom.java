package com.ixvoza.meteo.utils;

import android.os.Handler;

/**
 * Custom timer implementation which can publish an action after or on a certain
 * interval
 */
public abstract class TimerCustom {
	private int timeout = 10000;
	private boolean startedTimer = false;

	Handler timerHandler = new Handler();

	/**
	 * Reposts itself only after action() returns, so the real period is timeout plus the time
	 * action() takes.
	 */
	Runnable timerRunnable = new Runnable() {

		@Override
		public void run() {
			if (!startedTimer) {
				stopTimer();
			} else {
				action();
				timerHandler.postDelayed(timerRunnable, timeout);
			}
		}
	};

	public abstract void action();

	/**
	 * Turn off the timer
	 */
	public void stopTimer() {
		startedTimer = false;
		timerHandler.removeCallbacks(timerRunnable);
	}

	/**
	 * Turn on the timer
	 */
	public void startTimer() {
		// The guard prevents a second chain of posts. The first action() runs one full timeout
		// after start, not immediately.
		if (!startedTimer) {
			startedTimer = true;
			timerHandler.postDelayed(timerRunnable, timeout);
		}
	}

	/**
	 * Default value is 10s
	 */
	public TimerCustom() {
		timeout = 10000;
	}

	/**
	 * Construct a timer which fires every interval
	 * 
	 * @param interval
	 *            - in seconds
	 */
	public TimerCustom(int interval) {
		// Converts seconds to milliseconds, so 30 becomes 30000. setTimeout takes milliseconds
		// directly.
		timeout = interval * 1000;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

}
