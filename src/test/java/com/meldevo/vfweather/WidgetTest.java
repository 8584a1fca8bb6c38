/*
 * Tests the home-screen widget end to end, with the test playing the system's part. Robolectric
 * only records started services and scheduled alarms, so addWidgetWithUpdater() and tick() take
 * the recorded intents and run UpdateService and WidgetSchedulingService themselves. started()
 * reads the shared queue of started services, and the id field ties widget() and text() to the
 * widget that the last helper call created. Fetches go to the server held in the server field.
 * Several tests store an answer for a different place than the stored location, so that a fresh
 * fetch shows up as a changed place name.
 */
package com.meldevo.vfweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvoza.meteo.ui.ImageSelector;
import com.ixvoza.meteo.utils.SessionManager;

import java.time.Duration;
import java.util.Date;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import stubserver.StubServer;

/**
 * The home-screen widget: its updater draws the stored weather, the minute alarm redraws it, the
 * reload button fetches again, and the watchdog, boot receiver and alarm observer keep it going.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetTest extends AppTestBase {
	/**
	 * Action of the intent that starts UpdateService; finding it among started services shows that
	 * the updater was started.
	 */
	private static final String UPDATE = "com.ixvoza.meteo.action.UPDATE";
	private int id;

	// The updater draws the stored weather and next alarm in the stored colours.
	@Test
	public void widgetShowsStoredWeatherInChosenColours() throws Exception {
		JSONObject weather = serverWeather(2, "RO");
		SessionManager.setLocationId(app, 2);
		SessionManager.storeLastKnownResp(app, weather);
		// Not transparent, background 0xff336699, text black and highlight red, as the assertions
		// below read them back.
		SessionManager.storeWidgetValuesConfig(app, false, 0xff336699, Color.BLACK, Color.RED);
		Settings.System.putString(app.getContentResolver(), Settings.System.NEXT_ALARM_FORMATTED, "Lu 07:30");
		addWidgetWithUpdater();

		assertTrue(drawnIn(widget(R.id.TimeView), Color.RED));
		assertEquals(DateFormat.format("EEE, d MMM", new Date()) + " | Cluj-Napoca", text(R.id.DateLocation));
		assertEquals(weather.getString("description"), text(R.id.widget_descr));
		assertTrue(drawnIn(widget(R.id.widget_temp_formated), Color.RED));
		assertEquals(weather.getJSONObject("today").getInt("min") + "℃", text(R.id.widget_min));
		assertEquals(weather.getJSONObject("today").getInt("max") + "℃", text(R.id.widget_max));
		assertEquals(ImageSelector.getImage(weather.getInt("icon")),
				shadowOf(((ImageView) widget(R.id.widget_icon)).getDrawable()).getCreatedFromResId());
		// The updated tag ends with the second space-separated part of the answer's timestamp, its
		// time of day.
		assertTrue(text(R.id.widget_updated_tag).endsWith(" " + weather.getString("timestamp").split(" ")[1]));
		assertEquals("Lu 07:30", text(R.id.NextAlarm));
		assertEquals(Color.BLACK, ((TextView) widget(R.id.widget_descr)).getCurrentTextColor());
		// Without transparence the background is a plain ColorDrawable of the stored colour rather
		// than a resource drawable.
		assertEquals(0xff336699, ((ColorDrawable) widget(R.id.widget_main).getBackground()).getColor());
	}

	// With nothing stored the widget shows its no-info state.
	@Test
	public void widgetWithoutWeatherShowsNoInfo() {
		addWidgetWithUpdater();
		assertEquals(View.VISIBLE, widget(R.id.widget_noinfo).getVisibility());
	}

	// Each alarm tick redraws the time, and fetches again once the stored weather is stale.
	@Test
	public void alarmTickRedrawsTimeAndFetchesStaleWeather() throws Exception {
		SessionManager.setLocationId(app, 2);
		SessionManager.storeLastKnownResp(app, serverWeather(1, "RO"));
		addWidgetWithUpdater();
		// Kept to compare by identity, because a redraw within the same minute can leave the
		// pixels unchanged.
		Bitmap time = ((BitmapDrawable) ((ImageView) widget(R.id.TimeView)).getDrawable()).getBitmap();
		tick();
		waitFor("the time redrawn", () -> ((BitmapDrawable) ((ImageView) widget(R.id.TimeView)).getDrawable()).getBitmap() != time);
		// The first tick only redraws: the stored answer is still fresh, so the place is
		// unchanged.
		assertTrue(text(R.id.DateLocation).endsWith("Bucuresti"));

		// A bootstraptime of 1000 makes the stored answer far older than any freshness limit. The
		// test writes it straight into the preferences it expects SessionManager to read, using
		// commit() so the value is in place before the next tick.
		JSONObject stale = new JSONObject(SessionManager.getLastKownMeteoInfo(app)).put("bootstraptime", 1000L);
		app.getSharedPreferences("sessionPreferences", 0).edit().putString("METEO_DETAILS", stale.toString()).commit();
		tick();
		waitFor("the new weather", () -> text(R.id.DateLocation).endsWith("Cluj-Napoca"));
	}

	// The reload button fetches the stored place with the rotating icon until the answer.
	@Test
	public void reloadRotatesUntilTheNewWeatherShows() throws Exception {
		SessionManager.setLocationId(app, 2);
		SessionManager.storeLastKnownResp(app, serverWeather(1, "RO"));
		addWidgetWithUpdater();
		widget(R.id.widget_reload_static).performClick();
		// Delivers the reload broadcast, so the rotating icon can be checked before the answer
		// arrives.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, widget(R.id.widget_reload_rotating).getVisibility());
		assertEquals(View.GONE, widget(R.id.widget_reload_static).getVisibility());

		waitFor("the new weather", () -> text(R.id.DateLocation).endsWith("Cluj-Napoca"));
		assertEquals(View.GONE, widget(R.id.widget_reload_rotating).getVisibility());
		assertEquals(View.VISIBLE, widget(R.id.widget_reload_static).getVisibility());
	}

	// With no place stored, the reload finds the nearest place by GPS.
	@Test
	public void reloadWithoutPlaceShowsNearestPlaceByGps() throws Exception {
		SessionManager.storeLastKnownResp(app, serverWeather(1, "RO"));
		// With Play services installed, the location client can connect. The fix at 47.16, 27.60
		// is nearest to Iasi among the server's places, which the server sorts by distance.
		installPlayServices();
		setDeviceLocation(47.16, 27.60);
		addWidgetWithUpdater();
		app.sendBroadcast(new Intent(Constants.RELOAD_CLICKED));
		waitFor("the nearest place", () -> text(R.id.DateLocation).endsWith("Iasi"));
	}

	// With no fix at all, following stops retrying after five tries and uses the code's fallback position.
	@Test
	public void reloadWithoutAnyFixFallsBackAfterFiveTries() throws Exception {
		SessionManager.storeLastKnownResp(app, serverWeather(2, "RO"));
		SessionManager.setFollowLocation(app, true);
		installPlayServices();
		addWidgetWithUpdater();
		app.sendBroadcast(new Intent(Constants.RELOAD_CLICKED));
		// No device fix is set, so each try finds none. Twenty seconds of looper time lets the
		// delayed retries run out before the wait for the fallback answer begins.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		waitFor("the fallback place", () -> text(R.id.DateLocation).endsWith("Bucuresti"));
	}

	// With the server down the reload icon stops rotating and the weather stays.
	@Test
	public void reloadWithServerDownReturnsToStaticIconWithSameWeather() throws Exception {
		SessionManager.setLocationId(app, 2);
		SessionManager.storeLastKnownResp(app, serverWeather(1, "RO"));
		addWidgetWithUpdater();
		// Once stopped, the server refuses new connections, so the fetch fails. The finally block
		// starts a new server and puts it back in the server field even when an assertion fails.
		server.stop();
		try {
			app.sendBroadcast(new Intent(Constants.RELOAD_CLICKED));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(View.VISIBLE, widget(R.id.widget_reload_rotating).getVisibility());
			waitFor("the static icon", () -> widget(R.id.widget_reload_static).getVisibility() == View.VISIBLE);
			assertEquals(View.GONE, widget(R.id.widget_reload_rotating).getVisibility());
			assertTrue(text(R.id.DateLocation).endsWith("Bucuresti"));
		} finally {
			server = StubServer.start();
		}
	}

	// The updater answers pings; 60 s of silence (aged by hand: the app reads the wall clock) restarts services.
	@Test
	public void watchdogIsAnsweredByUpdaterAndRestartsServicesAfterSilence() {
		ServiceController<UpdateService> updater = addWidgetWithUpdater();
		Robolectric.buildService(KeepAliveService.class, started(i -> KeepAliveService.ACTION_KEEPALIVE.equals(i.getAction())))
				.create().startCommand(0, 1);
		// At 50 s old the timestamp is under the 60 s limit, so no restart is due even without an
		// answer. After 30 s of looper time, an age under 50 s shows that the updater refreshed
		// it.
		KeepAliveService.lastTimestamp = System.currentTimeMillis() - 50000;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertTrue(System.currentTimeMillis() - KeepAliveService.lastTimestamp < 50000);
		// No updater start was queued while the updater still answered.
		assertNull(started(i -> UPDATE.equals(i.getAction())));

		updater.destroy();
		// With the updater destroyed nothing answers, and 61 s exceeds the limit, so the next
		// check starts the updater again.
		KeepAliveService.lastTimestamp = System.currentTimeMillis() - 61000;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertNotNull(started(i -> UPDATE.equals(i.getAction())));
	}

	// A reboot (which drops the alarm) sets it again; removing the last widget stops services and alarm.
	@Test
	public void bootSetsAlarmAgainAndRemovingLastWidgetStopsServicesAndAlarm() {
		addWidgetWithUpdater();
		AlarmManager alarms = app.getSystemService(AlarmManager.class);
		assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		// getNextScheduledAlarm above removed the alarm set at creation, so the alarm peeked here
		// is the one the boot broadcast set.
		ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		assertEquals(60000, alarm.interval);
		assertEquals(WidgetAlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		// Calls the provider as the host does when the last widget is removed. The stopped-service
		// queue then holds the updater first and the keep-alive service second.
		new MeteoAppWidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
		assertEquals(UpdateService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(KeepAliveService.ACTION_KEEPALIVE, shadowOf(app).getNextStoppedService().getAction());
		assertNull(shadowOf(alarms).peekNextScheduledAlarm());
	}

	// A changed system alarm redraws the widget with it.
	@Test
	public void changedSystemAlarmRedrawsWidget() {
		addWidgetWithUpdater();
		Settings.System.putString(app.getContentResolver(), Settings.System.NEXT_ALARM_FORMATTED, "Ma 06:15");
		// The widget's observer is reached through notifyChange on the setting's URI, and idling
		// delivers it on the main looper.
		app.getContentResolver().notifyChange(Settings.System.getUriFor(Settings.System.NEXT_ALARM_FORMATTED), null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Ma 06:15", text(R.id.NextAlarm));
	}

	/** The host adds the widget; the system creates the updater the provider starts. */
	private ServiceController<UpdateService> addWidgetWithUpdater() {
		id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(MeteoAppWidgetProvider.class, R.layout.widget_main);
		// The provider's start is only recorded, so the service is built here from that intent.
		Intent update = started(i -> UPDATE.equals(i.getAction()));
		ServiceController<UpdateService> updater = Robolectric.buildService(UpdateService.class, update).create().startCommand(0, 1);
		// Drains every other start queued so far, so later started() calls see only starts made
		// after the widget is up.
		while (shadowOf(app).getNextStartedService() != null) {
		}
		return updater;
	}

	/** The minute alarm fires and the system runs the scheduling service it starts. */
	private void tick() throws Exception {
		// Sends the alarm's PendingIntent as the system would. Idling delivers the broadcast, and
		// the service start it causes is then found by its component.
		shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent scheduling = started(i -> i.getComponent() != null
				&& WidgetSchedulingService.class.getName().equals(i.getComponent().getClassName()));
		Robolectric.buildService(WidgetSchedulingService.class, scheduling).create().startCommand(0, 1);
	}

	private Intent started(Predicate<Intent> which) {
		Intent intent;
		// Every non-matching start is taken off the queue and lost; null means that none matched.
		while ((intent = shadowOf(app).getNextStartedService()) != null && !which.test(intent)) {
		}
		return intent;
	}

	private View widget(int viewId) {
		return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id).findViewById(viewId);
	}

	private String text(int viewId) {
		return ((TextView) widget(viewId)).getText().toString();
	}

	/** Whether the image shows pixels of this colour. */
	static boolean drawnIn(View image, int colour) {
		// The time and temperature are drawn into bitmaps, so the colour is checked by exact pixel
		// match. The search stops at the first hit and scans the whole bitmap when there is none.
		Bitmap bitmap = ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap();
		for (int x = 0; x < bitmap.getWidth(); x++) {
			for (int y = 0; y < bitmap.getHeight(); y++) {
				if (bitmap.getPixel(x, y) == colour) {
					return true;
				}
			}
		}
		return false;
	}
}
