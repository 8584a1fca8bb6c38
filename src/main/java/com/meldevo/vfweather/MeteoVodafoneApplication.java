/*
 * Stores itself in a static field when the process creates it, so getInstance returns null only
 * before onCreate has run.
 */
package com.meldevo.vfweather;

import android.app.Application;

/**
 * The app's Application, reachable from code that holds no context.
 */
public class MeteoVodafoneApplication extends Application {
	private static MeteoVodafoneApplication instance;

	public static MeteoVodafoneApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}
