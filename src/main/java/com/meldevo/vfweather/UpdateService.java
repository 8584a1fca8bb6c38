/*
 * Keeps the home-screen widget current as a sticky service. A receiver registered in onCreate
 * redraws on time ticks, alarm changes and the reload broadcasts, and a content observer watches
 * the next-alarm setting. drawWidget rebuilds the whole RemoteViews each time from the static
 * fields that MeteoAppWidgetProvider.getConfiguration loads and from what SessionManager holds,
 * then pushes it to every widget of the provider. The reloading flag, set and cleared by the fetch
 * broadcasts, picks which reload icon shows, and onDestroy must undo exactly what onCreate
 * registered.
 */
package com.meldevo.vfweather;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RemoteViews;

import com.ixvoza.meteo.location.GPSLocation;
import com.ixvoza.meteo.ui.ImageSelector;
import com.ixvoza.meteo.utils.DictionaryManager;
import com.ixvoza.meteo.utils.LogUtils;
import com.ixvoza.meteo.utils.SessionManager;
import com.ixvoza.meteo.utils.TypefaceBitmap;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * The widget's updater: draws the widget from the stored weather, redraws it on every alarm tick
 * and alarm change, shows the reload state of a fetch and answers the watchdog's pings.
 */
public class UpdateService extends Service {
	private static final String TAG = "vftag_update";

	private MyContentObserver alarmObserver;
	/**
	 * True between REQUEST_DATA_SENT and its ACK or NACK.
	 */
	private boolean reloading = false;

	private final BroadcastReceiver mWidgetReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogUtils.LOGD(TAG, "onReceive" + action);
			// A keep-alive acknowledgement is answered with a new keep-alive broadcast and returns
			// before drawing, so these pings never cause a redraw.
			if (KeepAliveService.ACTION_KEEPALIVE_ACK.equals(action)) {
				sendBroadcast(new Intent(KeepAliveService.ACTION_KEEPALIVE));
				return;
			}
			if (Constants.RELOAD_CLICKED.equals(action)) {
				// A reload tap is handed to SessionManager.rebootStrapInfo before the redraw.
				// Every other action that reaches this point, ticks and alarm changes included,
				// only redraws.
				SessionManager.rebootStrapInfo(context);
			} else if (Constants.REQUEST_DATA_SENT.equals(action)) {
				reloading = true;
			} else if (Constants.REQUEST_DATA_ACK.equals(action)
					|| Constants.REQUEST_DATA_NACK.equals(action)) {
				reloading = false;
			}
			drawWidget();
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.ACTION_TIME_TICK);
		filter.addAction(Constants.RELOAD_CLICKED);
		filter.addAction(Constants.REQUEST_DATA_SENT);
		filter.addAction(Constants.REQUEST_DATA_ACK);
		filter.addAction(Constants.REQUEST_DATA_NACK);
		filter.addAction(Constants.SET_ALARM_CHANGED);
		filter.addAction(KeepAliveService.ACTION_KEEPALIVE_ACK);
		registerReceiver(mWidgetReceiver, filter);
		// The GPS answer receiver lives in SessionManager, but its registration is tied to this
		// service's life, so onDestroy unregisters it as well.
		registerReceiver(SessionManager.mReceivedGPSAnser, new IntentFilter(GPSLocation.GPS_HAS_LOCATION));

		alarmObserver = new MyContentObserver(this, new Handler());
		getContentResolver().registerContentObserver(
				Settings.System.getUriFor(Settings.System.NEXT_ALARM_FORMATTED), false, alarmObserver);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The configuration is loaded first because drawWidget reads the provider's static colour,
		// size and background fields. START_STICKY makes the system recreate the service after it
		// is killed.
		MeteoAppWidgetProvider.getConfiguration(this);
		drawWidget();
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mWidgetReceiver);
		unregisterReceiver(SessionManager.mReceivedGPSAnser);
		getContentResolver().unregisterContentObserver(alarmObserver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The service cannot be bound; it only runs once started.
		return null;
	}

	/**
	 * Builds the widget as MeteoAppWidgetProvider.updateAppWidget does, fills it the way the
	 * configuration preview is filled, and hands it to every widget of the provider.
	 */
	private void drawWidget() {
		int textColor = MeteoAppWidgetProvider.textColor;
		int highlightColor = MeteoAppWidgetProvider.highlightColor;
		// Black text picks the dark layout, and any other colour picks the light one.
		RemoteViews views = new RemoteViews(getPackageName(),
				textColor == Color.BLACK ? R.layout.widget_main_dark : R.layout.widget_main);

		// Both reload views share one broadcast with request code 0. FLAG_UPDATE_CURRENT keeps the
		// existing PendingIntent on every redraw instead of creating a new one.
		PendingIntent reload = PendingIntent.getBroadcast(this, 0,
				new Intent(Constants.RELOAD_CLICKED), PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.widget_reload_rotating, reload);
		views.setOnClickPendingIntent(R.id.widget_reload_static, reload);
		// Exactly one of the two reload views shows, and the rotating one shows while a fetch is
		// in flight.
		views.setViewVisibility(R.id.widget_reload_rotating, reloading ? View.VISIBLE : View.GONE);
		views.setViewVisibility(R.id.widget_reload_static, reloading ? View.GONE : View.VISIBLE);

		// Without a stored configuration the layout keeps its own colours.
		if (SessionManager.getWidgetConfig(this)) {
			if (MeteoAppWidgetProvider.bgdTrans) {
				// A transparent background uses a drawable: the white one only when the background
				// colour is white, and the black one for any other colour.
				views.setInt(R.id.widget_main, "setBackgroundResource",
						MeteoAppWidgetProvider.bgdColor == Color.WHITE
								? R.drawable.widget_bgd_back_white_transp
								: R.drawable.widget_bgd_back_black_transp);
			} else {
				views.setInt(R.id.widget_main, "setBackgroundColor", MeteoAppWidgetProvider.bgdColor);
			}
			for (int id : new int[] { R.id.AM_PM, R.id.DateLocation, R.id.widget_descr, R.id.widget_min,
					R.id.widget_max, R.id.widget_min_tag, R.id.widget_max_tag, R.id.NextAlarm,
					R.id.widget_updated_tag }) {
				views.setTextColor(id, textColor);
			}
		} else {
			// Without a configuration, the time and temperature bitmaps are drawn in white.
			highlightColor = Color.WHITE;
		}

		Calendar now = Calendar.getInstance();
		boolean is24 = DateFormat.is24HourFormat(this);
		Bitmap time = TypefaceBitmap.generateBmpTextView(this,
				DateFormat.format(is24 ? "kk:mm" : "h:mm", now).toString(), MeteoAppWidgetProvider.size,
				highlightColor);
		// A null bitmap, from empty text or an unreadable font, leaves the layout's own image in
		// place.
		if (time != null) {
			views.setImageViewBitmap(R.id.TimeView, time);
		}
		String[] ampm = new DateFormatSymbols().getAmPmStrings();
		// Calendar.AM_PM is 0 or 1, which indexes the locale's two markers; a 24-hour clock leaves
		// the field blank.
		views.setTextViewText(R.id.AM_PM, is24 ? "" : ampm[now.get(Calendar.AM_PM)].toLowerCase());

		String nextAlarm = Settings.System.getString(getContentResolver(),
				Settings.System.NEXT_ALARM_FORMATTED);
		// Null and empty both mean there is no alarm. INVISIBLE rather than GONE keeps the icon's
		// space, so the row does not shift.
		boolean hasAlarm = nextAlarm != null && nextAlarm.length() != 0;
		views.setViewVisibility(R.id.alarm_icon, hasAlarm ? View.VISIBLE : View.INVISIBLE);
		views.setTextViewText(R.id.NextAlarm, hasAlarm ? nextAlarm : "");

		// With no weather stored, only the no-info view is switched on, and the weather fields
		// keep the layout's defaults.
		if (!SessionManager.info_availability(this)) {
			views.setViewVisibility(R.id.widget_noinfo, View.VISIBLE);
		} else {
			views.setViewVisibility(R.id.widget_noinfo, View.GONE);
			views.setTextViewText(R.id.DateLocation, DateFormat.format(getString(R.string.date_format), now)
					+ " | " + SessionManager.getLocationName(this));
			views.setTextViewText(R.id.widget_descr, DictionaryManager.translate(
					SessionManager.getTodayDescr(this).toString(), SessionManager.getLanguage(this)));
			Bitmap temp = TypefaceBitmap.generateBmpTextView(this,
					SessionManager.getTodayTemp(this) + "\u00B0", MeteoAppWidgetProvider.size, highlightColor);
			if (temp != null) {
				views.setImageViewBitmap(R.id.widget_temp_formated, temp);
			}
			views.setTextViewText(R.id.widget_min, SessionManager.getTodayMin(this) + "\u2103");
			views.setTextViewText(R.id.widget_max, SessionManager.getTodayMax(this) + "\u2103");
			int icon = SessionManager.getTodayIcon(this);
			// Icon codes of zero or below are drawn as code 1.
			views.setImageViewResource(R.id.widget_icon, ImageSelector.getImage(icon <= 0 ? 1 : icon));
			views.setTextViewText(R.id.widget_updated_tag,
					getString(R.string.TIME_ACT_SHORT) + " " + SessionManager.getUpdatedAt(this));
		}

		AppWidgetManager manager = AppWidgetManager.getInstance(this);
		// Every widget of the provider gets the same views, and the new views replace the old ones
		// whole, so anything not set above falls back to the layout's value.
		manager.updateAppWidget(manager.getAppWidgetIds(new ComponentName(this, MeteoAppWidgetProvider.class)), views);
	}
}
