/*
 * Requests weather JSON for the last chosen location through the shared Volley queue, and repeats
 * on a Handler timer. On success the response goes to the host for display and REQUEST_DATA_ACK is
 * broadcast. A JSON failure while handling the response broadcasts REQUEST_DATA_NACK, and so does
 * a network error, after reporting it and hiding progress. startTimer runs the first request at
 * once, and the runnable reposts itself every TIMEOUT while startedTimer stays true.
 */
package com.ixvoza.meteo.server;

import android.content.Intent;
import android.os.Handler;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.meldevo.vfweather.Constants;
import com.meldevo.vfweather.MeteoVodafone;
import com.ixvoza.meteo.ui.VolleySingleton;
import com.ixvoza.meteo.utils.LogUtils;
import com.ixvoza.meteo.utils.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

public class PeriodicWeatherBootstrap {

	private static final String TAG = "PeriodicWeatherCheck";

	public static final String location_meteo_details_url = "http://weather.example/weather_delivery/weather.php?code=YOUR_API_CODE";
	private MeteoVodafone meteoVodafone;

	/**
	 * 1800000 ms is 30 minutes between periodic requests.
	 */
	public static long TIMEOUT = 1800000L;
	public PeriodicWeatherBootstrap(MeteoVodafone _meteoVodafone) {

		meteoVodafone = _meteoVodafone;
	}

	public void requestMeteoDetails() {

		LogUtils.LOGD(TAG, "requestMeteoDetails");
		String language = SessionManager.getLanguage(meteoVodafone);

		int locationId = SessionManager.getLastSetLocationId(meteoVodafone);
		LogUtils.LOGD(TAG, "requestMeteoDetails" + language + locationId);

		// Below 0 means no location is set, so no request is made and nothing is broadcast.
		if (locationId > -1) {
			// Appends loc and lang to the base URL. For example, id 12 and language "ro" add
			// "&loc=12&lang=ro".
			String uri =
					String.format(location_meteo_details_url + "&loc=%1$s" + "&lang=%2$s", "" + locationId, language);

			LogUtils.LOGD(TAG, uri);
			JsonObjectRequest req = new JsonObjectRequest(uri, null, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					try {
						// toString(4) can throw JSONException. If it throws, display is skipped
						// and NACK is broadcast instead of ACK.
						LogUtils.LOGD(TAG, response.toString(4));

						meteoVodafone.connectionReenabled();

						meteoVodafone.displayMeteoDetails(response);

						Intent i = new Intent();
						i.setAction(Constants.REQUEST_DATA_ACK);
						meteoVodafone.sendBroadcast(i);

					} catch (JSONException e) {
						e.printStackTrace();
						Intent i = new Intent();
						i.setAction(Constants.REQUEST_DATA_NACK);
						meteoVodafone.sendBroadcast(i);
					}

				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					LogUtils.LOGD(TAG, "volley error" + error.getMessage());

					meteoVodafone.networkError();

					meteoVodafone.hideProgress();

					Intent i = new Intent();
					i.setAction(Constants.REQUEST_DATA_NACK);
					meteoVodafone.sendBroadcast(i);

				}
			});
			VolleySingleton.getInstance(meteoVodafone).addToRequestQueue(req);
		}
	}

	public boolean startedTimer;

	/**
	 * Created when the object is built, so it binds to the Looper of the constructing thread. That
	 * thread must have a Looper.
	 */
	Handler timerHandler = new Handler();

	Runnable timerRunnable = new Runnable() {

		@Override
		public void run() {
			// Guards a run that executes after the flag was cleared, ending the cycle instead of
			// requesting again.
			if (startedTimer == false) {
				stopTimer();
			} else {
				requestMeteoDetails();
				// reschedule itself for the next periodic request
				timerHandler.postDelayed(this, TIMEOUT);
			}
		}
	};

	public void stopTimer() {
		startedTimer = false;
		timerHandler.removeCallbacks(timerRunnable);
	}

	public void startTimer() {
		// The flag stops a second startTimer call from queueing a second chain of runs.
		if (startedTimer == false) {
			startedTimer = true;
			timerHandler.postDelayed(timerRunnable, 0);
		}
	}
}
