/*
 * Shared string constants: a log tag, intent action names and a preference key that other classes
 * must use verbatim to match each other.
 */
package com.meldevo.vfweather;

public class Constants {
	public final static String TAG = "vfmeteo";
	public static final String HAS_LOCATION_ID = "com.ixvoza.meteo.action.HAS_LOCATION_ID";
	/**
	 * A plain string of its own, distinct from the platform's android.intent.action.TIME_TICK
	 * action.
	 */
	public final static String ACTION_TIME_TICK = "ACTION_TIME_TICK";
	public final static String RELOAD_CLICKED = "com.meldevo.vfweather.RELOAD_CLICKED";

	public final static String FACEBOOK_CONNECT_COMPLETE_OP = "FACEBOOK_CONNECT_COMPLETE_OP";
	public final static String FACEBOOK_POST_COMPLETE_OP = "FACEBOOK_POST_COMPLETE_OP";
	public final static String PREFERENCE_FACEBOOK_IS_LOGGED_IN = "PREFERENCE_FACEBOOK_IS_LOGGED_IN";
	
	public final static String REQUEST_DATA_REQ = "com.ixvoza.meteo.action.REQUEST.REQ";
	public final static String REQUEST_DATA_ACK = "com.ixvoza.meteo.action.REQUEST.ACK";
	public final static String REQUEST_DATA_NACK = "com.ixvoza.meteo.action.REQUEST.NACK";
	public final static String REQUEST_DATA_SENT = "com.ixvoza.meteo.action.REQUEST.SENT";
	public static final String SET_ALARM_CHANGED = "com.ixvoza.meteo.action.SET_ALARM_CHANGED";
}
