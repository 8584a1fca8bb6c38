/*
 * Tests of the app's start. After its delay the splash activity opens the main screen activity at
 * most once, and the main screen then fetches and shows the stored place's weather from the stub
 * server. Real sleeps let the splash's timer run out, and the second test prints the values the
 * screen shows.
 */
package com.meldevo.vfweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ixvoza.meteo.ui.LoadingScreenActivity;
import com.ixvoza.meteo.utils.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: the launcher's splash opens the main screen, which shows the stored place's weather
 * as the weather server computed it. Run alone, it prints that screen.
 */
public class AppStartTest extends AppTestBase {

	// Rotated during the splash, the main screen opens once; left with Back, it does not open.
	@Test
	public void splashRotatedOrLeftOpensMainScreenAtMostOnce() throws Exception {
		// Setup runs create, start and resume. Recreate then rebuilds the activity, which is the
		// case where two pending starts could both fire.
		ActivityController<LoadingScreenActivity> splash = Robolectric.buildActivity(LoadingScreenActivity.class).setup();
		splash.recreate();
		// The wait is in real time. The first read must find one started activity and the second
		// read none, which proves the main screen was started exactly once.
		Thread.sleep(1500);
		assertNotNull(shadowOf(splash.get()).getNextStartedActivity());
		assertNull(shadowOf(splash.get()).getNextStartedActivity());

		splash = Robolectric.buildActivity(LoadingScreenActivity.class).setup();
		// Back and a full teardown before the delay has passed must cancel the pending start.
		splash.get().onBackPressed();
		splash.pause().stop().destroy();
		Thread.sleep(1500);
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}

	@Test
	public void splashOpensMainScreenWithStoredPlaceWeather() {
		// Location id 2 is expected to be shown as Cluj-Napoca.
		SessionManager.setLocationId(app, 2);
		LoadingScreenActivity splash = Robolectric.setupActivity(LoadingScreenActivity.class);

		// The splash finishes itself once it has started the main screen, so isFinishing shows
		// that the intent has been recorded.
		waitFor("the splash to finish", splash::isFinishing);
		Intent started = shadowOf(splash).getNextStartedActivity();
		assertEquals(MeteoVodafone.class.getName(), started.getComponent().getClassName());

		// Building the main screen from the recorded intent keeps whatever the splash put into it.
		MeteoVodafone main = Robolectric.buildActivity(MeteoVodafone.class, started).setup().get();
		waitFor("the weather", () -> text(main, R.id.location_holder).length() > 0);

		assertEquals("Cluj-Napoca", text(main, R.id.location_holder));
		assertTrue(text(main, R.id.today_temp).endsWith("℃"));
		assertTrue(text(main, R.id.today_estimation).length() > 0);
		System.out.println("Main screen: " + text(main, R.id.location_holder) + ", " + text(main, R.id.today_temp)
				+ ", " + text(main, R.id.today_estimation) + ", " + text(main, R.id.today_act_date));
		for (int[] day : new int[][] { { R.id.day_1, R.id.next_day_min_1, R.id.next_day_max_1 },
				{ R.id.day_2, R.id.next_day_min_2, R.id.next_day_max_2 },
				{ R.id.day_3, R.id.next_day_min_3, R.id.next_day_max_3 } }) {
			assertTrue(text(main, day[1]).startsWith("Min: "));
			System.out.println("  " + text(main, day[0]) + " " + text(main, day[1]) + " " + text(main, day[2]));
		}
	}
}
