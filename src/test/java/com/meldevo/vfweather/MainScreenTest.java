/*
 * Tests of the main screen activity against the stub server. Each test sets the stored place, the
 * language or the device position through SessionManager and the base helpers, starts the screen,
 * and compares the shown text with the JSON the server returns when asked directly. Other tests
 * stop the server to reach the error overlay, send connectivity broadcasts, drive the activity
 * lifecycle, and click the pin, the panels and the forecast days, then check toasts, dialogs and
 * started intents. assertForecast works out the three expected day names and ranges from the date
 * in the answer's timestamp.
 */
package com.meldevo.vfweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixvoza.meteo.ui.InfoBoxDialog;
import com.ixvoza.meteo.utils.DictionaryManager;
import com.ixvoza.meteo.utils.SessionManager;

import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * The main screen: the weather of the stored or located place, the error overlay, the pin, the
 * info boxes and the forecast link.
 */
public class MainScreenTest extends AppTestBase {

	// The stored place's weather, field by field as the server computed it.
	@Test
	public void storedPlaceShowsServerWeather() throws Exception {
		SessionManager.setLocationId(app, 3);
		// The answer is fetched for the same place and language the app will ask for, so the
		// expected values come from the same server data.
		JSONObject w = serverWeather(3, "RO");
		MeteoVodafone main = startMainScreen();

		assertEquals("Constanta", text(main, R.id.location_holder));
		assertEquals(w.getInt("temperature") + "℃", text(main, R.id.today_temp));
		assertEquals(w.getJSONObject("today").getInt("min") + "℃", text(main, R.id.today_min));
		assertEquals(w.getJSONObject("today").getInt("max") + "℃", text(main, R.id.today_max));
		assertEquals(w.getInt("humidity") + "%", text(main, R.id.humidity));
		assertEquals(w.getInt("pressure") + "", text(main, R.id.pressure));
		assertEquals(w.getInt("wind_speed") + "", text(main, R.id.wind_speed));
		assertEquals(w.getString("description"), text(main, R.id.today_estimation));
		assertEquals(View.VISIBLE, main.findViewById(R.id.alert_view).getVisibility());
		assertEquals(w.getString("alert"), text(main, R.id.alert_message));
		String updated = text(main, R.id.today_act_date);
		// The server's timestamp can change between the test's fetch and the app's, so the updated
		// line may match either this answer or a second one fetched now.
		assertTrue(updated, updated.equals("Actualizat la " + time(w)) || updated.equals("Actualizat la " + time(serverWeather(3, "RO"))));
		// The Romanian locale gives the expected day names, which assertForecast capitalises.
		assertForecast(main, w, new Locale("ro"));
	}

	// In English the description is translated, and an "NU" alert hides the banner.
	@Test
	public void englishTranslatesDescriptionAndHidesNoAlert() throws Exception {
		SessionManager.setLanguage(app, "en");
		SessionManager.setLocationId(app, 2);
		MeteoVodafone main = startMainScreen();

		String description = serverWeather(2, "en").getString("description");
		// The test expects the app to pass the server's description through DictionaryManager. The
		// assertNotEquals makes sure the translation actually changed the text, so an untranslated
		// description cannot pass.
		assertEquals(DictionaryManager.translate(description, "en"), text(main, R.id.today_estimation));
		assertNotEquals(description, text(main, R.id.today_estimation));
		// For this place the banner is expected to be gone, so its alert must be the no-alert
		// value.
		assertEquals(View.GONE, main.findViewById(R.id.alert_view).getVisibility());
		assertTrue(text(main, R.id.today_act_date).startsWith("Updated at "));
		assertForecast(main, serverWeather(2, "en"), Locale.ENGLISH);
	}

	// The last answer is stored and shows at the next start before any fetch.
	@Test
	public void storedAnswerShowsAtNextStartWithServerDown() throws Exception {
		SessionManager.setLocationId(app, 4);
		ActivityController<MeteoVodafone> first = Robolectric.buildActivity(MeteoVodafone.class).setup();
		waitFor("the weather", () -> text(first.get(), R.id.location_holder).length() > 0);
		// The first screen is torn down before the server stops, so the second start can show only
		// what was stored.
		first.pause().stop().destroy();
		// The answer is read while the server is still up, to learn what the stored copy should
		// hold.
		JSONObject w = serverWeather(4, "RO");
		server.stop();

		MeteoVodafone next = Robolectric.buildActivity(MeteoVodafone.class).setup().get();
		// The server is started again and reassigned so that later tests and stopServer get a
		// running instance. The checks below read what the screen took from storage during setup.
		server = StubServer.start();
		assertEquals("Iasi", text(next, R.id.location_holder));
		assertEquals(w.getInt("temperature") + "℃", text(next, R.id.today_temp));
		assertEquals(w.getString("description"), text(next, R.id.today_estimation));
	}

	// A forecast day missing from one answer hides its icon; the next answer with that day shows it again.
	@Test
	public void forecastIconShowsAgainWithItsDay() throws Exception {
		SessionManager.setLocationId(app, 2);
		MeteoVodafone main = startMainScreen();
		JSONObject full = serverWeather(2, "RO");
		// This makes a deep copy through the JSON text, so removing a day from partial leaves full
		// unchanged.
		JSONObject partial = new JSONObject(full.toString());
		// Forecast keys are ISO dates. The removed key is the day after the date part of the
		// timestamp (the text before the space), which is the first shown forecast day.
		partial.getJSONObject("forecast").remove(LocalDate.parse(full.getString("timestamp").split(" ")[0]).plusDays(1).toString());
		main.displayMeteoDetails(partial);
		assertEquals(View.INVISIBLE, main.findViewById(R.id.day_icon_1).getVisibility());
		// The full answer must make the icon visible again, so displaying a day has to set its
		// visibility and not only hide missing days.
		main.displayMeteoDetails(full);
		assertEquals(View.VISIBLE, main.findViewById(R.id.day_icon_1).getVisibility());
	}

	// Back on the screen after leaving it, the weather is fetched again and connectivity is watched again.
	@Test
	public void returningToScreenRefreshesAndWatchesConnectivity() {
		SessionManager.setLocationId(app, 2);
		ActivityController<MeteoVodafone> screen = Robolectric.buildActivity(MeteoVodafone.class).setup();
		MeteoVodafone main = screen.get();
		waitFor("the weather", () -> text(main, R.id.location_holder).equals("Cluj-Napoca"));
		// Pausing and stopping, then restarting and resuming, runs the lifecycle callbacks where
		// the fetch and the receiver registration must happen again. The stored id is changed
		// while the screen is stopped, so a new fetch shows a different place.
		screen.pause().stop();
		SessionManager.setLocationId(app, 3);
		screen.restart().resume();
		waitFor("the refreshed weather", () -> text(main, R.id.location_holder).equals("Constanta"));

		SessionManager.setLocationId(app, 4);
		// The broadcast reaches the screen only if its receiver was registered again on resume.
		// The place id is changed again so a new fetch can be told apart from the last one.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor("the weather on connectivity", () -> text(main, R.id.location_holder).equals("Iasi"));
	}

	// A configuration change handed to the screen keeps its views, so the drawer and overlay stay the ones in use.
	@Test
	public void configurationChangeKeepsTheScreensViews() {
		MeteoVodafone main = startMainScreen();
		// Calling onConfigurationChanged directly, without recreating the activity, must leave the
		// drawer layout field pointing at the view that is in the hierarchy.
		main.onConfigurationChanged(main.getResources().getConfiguration());
		assertSame(main.mDrawerLayout, main.findViewById(R.id.drawer_layout));
	}

	// With no place stored, the device position leads to the nearest place, stored and shown.
	@Test
	public void devicePositionLeadsToNearestPlace() throws Exception {
		installPlayServices();
		// This position is expected to resolve to place id 4, which the app then stores.
		setDeviceLocation(47.1, 27.5);
		MeteoVodafone main = startMainScreen();

		assertEquals("Iasi", text(main, R.id.location_holder));
		assertEquals(4, SessionManager.getLastSetLocationId(app));
		assertEquals(serverWeather(4, "RO").getInt("temperature") + "℃", text(main, R.id.today_temp));
	}

	// Without the location services package the code's own fallback position is used, and the pin turns following back off.
	@Test
	public void withoutLocationPackageFallbackPositionIsUsed() {
		// No Play services package is installed, so the code's own fallback position is used and
		// resolves to id 1.
		MeteoVodafone main = startMainScreen();
		assertEquals("Bucuresti", text(main, R.id.location_holder));
		assertEquals(1, SessionManager.getLastSetLocationId(app));

		ToggleButton pin = (ToggleButton) main.findViewById(R.id.drawingpin);
		// Following is on at this point; one click must turn it off both in the button and in the
		// stored setting.
		pin.performClick();
		assertFalse(pin.isChecked());
		assertFalse(SessionManager.followLocation(app));
	}

	// Location services off show the location message; Retry shows the alert to turn them on, once.
	@Test
	public void locationOffShowsItsMessageAndTheAlert() {
		installPlayServices();
		LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// With both providers off, neither GPS nor the network can give a position, and the screen
		// shows the geolocation message in its overlay.
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		MeteoVodafone main = Robolectric.buildActivity(MeteoVodafone.class).setup().get();
		View overlay = main.findViewById(R.id.overlay);
		waitFor("the location message", () -> overlay.getVisibility() == View.VISIBLE);
		assertEquals(main.getString(R.string.err_unavail_geoloc), text(main, R.id.net_alert));

		main.findViewById(R.id.retry_button).performClick();
		assertEquals(main.getString(R.string.location_off_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// Exactly one dialog has been shown, so Retry must not stack a second alert.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	// Server unreachable shows the overlay with the network message; Retry with the server back shows the weather.
	@Test
	public void unreachableServerShowsOverlayUntilRetry() {
		MeteoVodafone main = startWithServerDown();
		main.findViewById(R.id.retry_button).performClick();
		// startWithServerDown has already restarted the server, so the fetch made by Retry
		// succeeds for id 5.
		waitFor("the weather", () -> text(main, R.id.location_holder).equals("Timisoara"));
		assertEquals(View.GONE, main.findViewById(R.id.overlay).getVisibility());
	}

	// A connectivity broadcast with a connected network fetches again and hides the overlay.
	@Test
	public void connectivityBackFetchesAgain() {
		MeteoVodafone main = startWithServerDown();
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi network is set as active, so the broadcast handler sees a connection
		// and fetches again.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor("the weather", () -> text(main, R.id.location_holder).equals("Timisoara"));
		assertEquals(View.GONE, main.findViewById(R.id.overlay).getVisibility());
	}

	// The pin and the place name toggle following, with their toasts; on, GPS moves to the nearest place.
	@Test
	public void pinAndPlaceNameToggleFollowing() {
		SessionManager.setLocationId(app, 2);
		installPlayServices();
		// Place 2 is stored while the device sits at the position of id 4, so turning following on
		// must move the screen to Iasi.
		setDeviceLocation(47.1, 27.5);
		MeteoVodafone main = startMainScreen();

		main.findViewById(R.id.drawingpin).performClick();
		assertTrue(SessionManager.followLocation(app));
		assertEquals(main.getString(R.string.follow_location), ShadowToast.getTextOfLatestToast());
		waitFor("the nearest place", () -> text(main, R.id.location_holder).equals("Iasi"));

		// Tapping the place name pins the current place, and the toast names that place.
		main.findViewById(R.id.location_holder).performClick();
		assertFalse(SessionManager.followLocation(app));
		assertEquals(main.getString(R.string.pinned_location) + " Iasi", ShadowToast.getTextOfLatestToast());
	}

	// Each panel tap shows its tooltip in the info box, one at a time; a tap on the text closes it.
	@Test
	public void panelTapsShowTooltipsOneAtATime() {
		SessionManager.setLocationId(app, 1);
		MeteoVodafone main = startMainScreen();
		int[][] panels = { { R.id.prediction_today_humidity, R.string.tooltip_humidity },
				{ R.id.prediction_today_pressure, R.string.tooltip_pressure }, { R.id.prediction_today_wind, R.string.tooltip_wind } };
		for (int[] panel : panels) {
			main.findViewById(panel[0]).performClick();
			Dialog box = ShadowDialog.getLatestDialog();
			assertTrue(box instanceof InfoBoxDialog && box.isShowing());
			assertEquals(main.getString(panel[1]), text(box, R.id.infotext));
			// While a box is open, a tap on another panel must not open a second box, so the
			// latest dialog stays the same instance.
			main.findViewById(R.id.prediction_today_wind).performClick();
			assertSame(box, ShadowDialog.getLatestDialog());
			// A tap on the box's text dismisses it, so the next panel starts with no box open.
			box.findViewById(R.id.infotext).performClick();
			assertFalse(box.isShowing());
		}
	}

	// A forecast day tap opens the place's forecast page in another app.
	@Test
	public void forecastDayOpensForecastPage() {
		SessionManager.setLocationId(app, 2);
		MeteoVodafone main = startMainScreen();
		main.findViewById(R.id.forecast_1).performClick();

		Intent page = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		// The page path ends with the place name as shown on the screen.
		assertEquals("http://forecast-host.example/mobile/ds/Cluj-Napoca", page.getDataString());
	}

	/**
	 * Leaves the screen showing the network overlay. The server is stopped before setup so the
	 * first fetch fails, then started again and reassigned so that a retry or a broadcast can
	 * succeed. Id 5 shows as Timisoara once it has been fetched.
	 */
	private MeteoVodafone startWithServerDown() {
		SessionManager.setLocationId(app, 5);
		server.stop();
		MeteoVodafone main = Robolectric.buildActivity(MeteoVodafone.class).setup().get();
		waitFor("the overlay", () -> main.findViewById(R.id.overlay).getVisibility() == View.VISIBLE);
		assertEquals(main.getString(R.string.NET_ALERT_MSG), text(main, R.id.net_alert));
		server = StubServer.start();
		return main;
	}

	private static String time(JSONObject weather) throws Exception {
		// The timestamp is a date and a time separated by one space; the time part is what the
		// updated line shows.
		return weather.getString("timestamp").split(" ")[1];
	}

	private static void assertForecast(MeteoVodafone main, JSONObject weather, Locale locale) throws Exception {
		// The shown days are one, two and three days after the answer's date. LocalDate arithmetic
		// rolls them into the next month or year as needed, matching the ISO keys of the forecast
		// object.
		LocalDate date = LocalDate.parse(weather.getString("timestamp").split(" ")[0]);
		int[][] days = { { R.id.day_1, R.id.next_day_min_1, R.id.next_day_max_1 },
				{ R.id.day_2, R.id.next_day_min_2, R.id.next_day_max_2 }, { R.id.day_3, R.id.next_day_min_3, R.id.next_day_max_3 } };
		for (int i = 0; i < 3; i++) {
			LocalDate day = date.plusDays(i + 1);
			String name = day.getDayOfWeek().getDisplayName(TextStyle.FULL, locale);
			JSONObject forecast = weather.getJSONObject("forecast").getJSONObject(day.toString());
			// Only the first letter is upper-cased, since some locales, Romanian among them, give
			// day names in lower case.
			assertEquals(Character.toUpperCase(name.charAt(0)) + name.substring(1), text(main, days[i][0]));
			assertEquals("Min: " + forecast.getInt("min") + "℃", text(main, days[i][1]));
			assertEquals("Max: " + forecast.getInt("max") + "℃", text(main, days[i][2]));
		}
	}

	/**
	 * An overload for dialogs, since the base class helper takes an activity.
	 */
	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
