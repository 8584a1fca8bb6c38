/*
 * Builds log tags from a class's simple name behind a fixed prefix, and forwards debug messages to
 * Log.
 */
package com.ixvoza.meteo.utils;

import android.util.Log;

/**
 * Log tags and debug logging shared by the app.
 */
public class LogUtils {
	private static final String LOG_PREFIX = "vf_";
	// Android refuses tags longer than 23 characters.
	private static final int MAX_LOG_TAG_LENGTH = 23;

	public static String makeLogTag(Class<?> cls) {
		String tag = LOG_PREFIX + cls.getSimpleName();
		// The prefix takes 3 of the 23 characters, so a class name longer than 20 characters loses
		// its tail; for example, a 24-character name keeps only its first 20.
		if (tag.length() > MAX_LOG_TAG_LENGTH) {
			return tag.substring(0, MAX_LOG_TAG_LENGTH);
		}
		return tag;
	}

	/**
	 * Callers pass error messages that may be null, which Log itself refuses.
	 */
	public static void LOGD(String tag, String message) {
		Log.d(tag, String.valueOf(message));
	}
}
