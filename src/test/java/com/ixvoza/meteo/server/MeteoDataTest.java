/*
 * Tests how MeteoData parses the answer built by serverWeather into its static fields, and how its
 * readiness check follows the timeout.
 */
package com.ixvoza.meteo.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixvoza.meteo.utils.DictionaryManager;
import com.meldevo.vfweather.AppTestBase;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;

public class MeteoDataTest extends AppTestBase {

	// A weather answer parses into the snapshot; an empty description falls back on the icon's text.
	@Test
	public void parsesWeatherAnswer() throws Exception {
		JSONObject response = serverWeather(6, "RO");
		MeteoData data = new MeteoData();
		// parse writes static fields, so the assertions read them through the class rather than
		// through the instance.
		data.parse(app, response);

		assertEquals("Brasov", MeteoData.location);
		assertEquals(response.getInt("temperature"), MeteoData.tempCrtToday, 0);
		assertEquals(response.getJSONObject("today").getInt("max"), MeteoData.tempMaxToday, 0);
		assertEquals(response.getInt("humidity"), MeteoData.humidityToday);
		// Only the part of the server timestamp after the space is kept.
		assertEquals(response.getString("timestamp").split(" ")[1], MeteoData.formatedServerTimestamp);
		Calendar day = Calendar.getInstance();
		for (int i = 0; i < 3; i++) {
			day.add(Calendar.DAY_OF_MONTH, 1);
			JSONObject forecast = response.getJSONObject("forecast")
					.getJSONObject(new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()));
			assertEquals(forecast.getInt("min"), MeteoData.tempMinNext[i]);
			assertEquals(forecast.getInt("icon"), MeteoData.icontNext[i]);
			assertEquals(new SimpleDateFormat("EEEE", new Locale("RO")).format(day.getTime()), MeteoData.headerDayNext[i]);
		}
		// The description is private, so reflection reads it; the answer's empty description makes
		// parse fall back on the icon's text.
		Field description = MeteoData.class.getDeclaredField("description");
		description.setAccessible(true);
		assertEquals(DictionaryManager.getFailBackWeatherStatus(response.getInt("icon"), "ro"), description.get(data));
	}

	// Data counts as ready again once its timeout has passed since the last timestamp.
	@Test
	public void dataReadyFollowsTimeout() {
		MeteoData.lastTimestamp = System.currentTimeMillis();
		assertFalse(MeteoData.isDataReady());
		// A timestamp placed 1 second further in the past than the timeout makes the data due
		// again.
		MeteoData.lastTimestamp = System.currentTimeMillis() - MeteoData.timeout - 1000;
		assertTrue(MeteoData.isDataReady());
	}
}
