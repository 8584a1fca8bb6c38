/*
 * Lets the user pick a weather location, either by typed search or from the device position. Each
 * edit of the search field sends a request once the text has three or more characters. The answer
 * is a comma-separated list of "id|name" entries, shown as a list of names. Tapping a row stores
 * the name and id in the static fields and in SessionManager, broadcasts a refresh when the id
 * differs from the last one set, returns result 101 and closes the screen. receivedLastLocation
 * sends a coordinate query whose answer goes through the same parse path. The toggle keeps the
 * follow-location setting in SessionManager.
 */
package com.ixvoza.meteo.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.meldevo.vfweather.Constants;
import com.meldevo.vfweather.MeteoVodafone;
import com.meldevo.vfweather.R;
import com.ixvoza.meteo.location.GPSLocation;
import com.ixvoza.meteo.utils.LogUtils;
import com.ixvoza.meteo.utils.SessionManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ChooseLocationActivity extends ActionBarActivity {
	private static final String TAG = LogUtils
			.makeLogTag(ChooseLocationActivity.class);
	/**
	 * The URL-encoded search text is appended after "search=".
	 */
	private static final String search_api_term = "http://api.example/weather_delivery/weather.php?code=API_CODE_PLACEHOLDER&search=";
	/**
	 * Base URL for coordinate lookups; receivedLastLocation appends the lat and long parameters.
	 */
	private static final String search_api_loc = "http://api.example/weather_delivery/weather.php?code=API_CODE_PLACEHOLDER";
	private EditText searchField;
	private ListView list;
	/**
	 * Created on the first GPS button tap and reused on later taps.
	 */
	GPSLocation gpsLocation;
	ChooseLocationActivity mContext;

	/**
	 * Static so the last pick can be read without an instance. A null name means nothing valid was
	 * picked, and storeValuesIntoPreferences then writes nothing.
	 */
	public static String chosenLocationName;
	public static int chosenLocationID;
	private TextView hint;
	private StringRequest searchRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_choose_location);

		hint = (TextView) findViewById(R.id.search_hint);
		hint.setVisibility(View.VISIBLE);
		final ActionBar ab = getSupportActionBar();

		if (ab != null) {
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setDisplayUseLogoEnabled(true);
			ab.setDisplayHomeAsUpEnabled(true);
		}
		mContext = this;
		// Reset on every creation so a pick from an earlier visit is not stored again.
		chosenLocationName = null;
		chosenLocationID = -1;

		setUpSearchField();

		setUpListView();

		setUpGpsButton();

		setUpToggleButton();
		showKeyboard();

	}

	private void showKeyboard() {
		EditText yourEditText = (EditText) findViewById(R.id.search_location);
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.showSoftInput(yourEditText, InputMethodManager.SHOW_IMPLICIT);
	}

	private void setUpToggleButton() {
		final ToggleButton pin = (ToggleButton) findViewById(R.id.switch1);
		// The toggle starts from the saved follow-location flag.
		pin.setChecked(SessionManager.followLocation(getApplicationContext()));
		pin.setOnCheckedChangeListener((new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Switching on saves the flag and connects a new GPSLocation each time. This
				// instance is separate from the gpsLocation field. Switching off only clears the
				// flag.
				if (pin.isChecked()) {
					LogUtils.LOGD("pin",
							"changed to true"
									+ SessionManager.followLocation(mContext));
					SessionManager.setFollowLocation(mContext, true);
					LogUtils.LOGD("pin",
							"changed to true"
									+ SessionManager.followLocation(mContext));
					GPSLocation gps = new GPSLocation(mContext);
					gps.connect();

				} else {
					SessionManager.setFollowLocation(mContext, false);
				}
			}
		}));
	}

	private void setUpGpsButton() {
		ImageView gps = (ImageView) findViewById(R.id.gps_button);
		gps.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideKeyboard();
				if (gpsLocation != null) {

					gpsLocation.connect();

				} else {
					gpsLocation = new GPSLocation(mContext);
					gpsLocation.connect();

				}
			}
		});

	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Needs searchField, so it works only after setUpSearchField has run. finish() also calls
		// it.
		imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
	}

	private void setUpListView() {
		list = (ListView) findViewById(R.id.search_locations_list);
	}

	private void setUpSearchField() {
		searchField = (EditText) findViewById(R.id.search_location);

		searchField.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit, deletions included, starts a new search through launchSearchRequest.
				launchSearchRequest(s.toString());
			}
		});
	}

	private void launchSearchRequest(final String query) {

		// A newer query replaces the pending one, so a late answer cannot show over it.
		if (searchRequest != null)
			searchRequest.cancel();
		// The cancel above runs in both branches, so shortening the text to under three characters
		// also drops any pending request. For example, "Ro" shows the hint while "Rom" sends a
		// query.
		if (query.length() < 3) {
			list.invalidateViews();
			list.setVisibility(View.GONE);
			hint.setVisibility(View.VISIBLE);
			hint.setText(R.string.search_hint);
		} else {

			String encodedQuery;
			try {
				// Encoding keeps characters such as spaces valid in the URL; "New York" becomes
				// "New+York".
				encodedQuery = URLEncoder.encode(query, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				// If encoding fails, the raw text is sent unchanged.
				encodedQuery = query;
			}

			StringRequest req = new StringRequest(search_api_term + encodedQuery,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							LogUtils.LOGD(TAG, response);
							parseCSVResponse(response);
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							if(error != null)
							LogUtils.LOGD(TAG, "error:"+error.getMessage());
							// A failed search hides the list and shows the network alert in the
							// hint view.
							list.setVisibility(View.GONE);
							hint.setVisibility(View.VISIBLE);
							hint.setText(R.string.NET_ALERT_MSG);
						}

					});

			// Kept so the next call can cancel it.
			searchRequest = req;
			VolleySingleton.getInstance(this).addToRequestQueue(req);
		}
	}

	private void parseCSVResponse(String response) {
		// An answer such as "12|Rome,34|Roma" gives two entries. An empty answer still gives one
		// empty entry, which initAdapter reports as no location found.
		String[] locationsFound = response.split(",");
		LogUtils.LOGD(TAG, "locationsFound" + locationsFound.length);
		initAdapter(locationsFound);

	}

	// Each entry is "id|name"
	private void initAdapter(final String[] addresses) {
		String[] location_names = new String[addresses.length];
		for (int i = 0; i < location_names.length; i++) {
			LogUtils.LOGD(TAG, addresses[i]);
			location_names[i] = "";
			// An entry without a "|" part keeps the empty name. For example, "12|Rome" splits to
			// {"12","Rome"} and shows "Rome", while "oops" shows "".
			String[] temp = addresses[i].split("\\|");
			LogUtils.LOGD(TAG, addresses[i] + "dsa" + temp.length);
			if (temp.length >= 2)
				location_names[i] = temp[1];
		}
		// Only the first entry is checked. If it is empty, the hint shows the "no location" text
		// followed by the quoted search text.
		if (location_names.length == 0 || location_names[0].length() == 0) {
			list.setVisibility(View.GONE);
			hint.setVisibility(View.VISIBLE);
			hint.setText(getString(R.string.no_location) + " \""
					+ searchField.getText().toString() + "\"");
		} else {
			hint.setVisibility(View.GONE);
			list.setVisibility(View.VISIBLE);

			list.invalidateViews();
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					R.layout.search_loaction_item, location_names);
			list.setAdapter(adapter);
			adapter.notifyDataSetChanged();

			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// A row without a name has no place to pick.
					if (location_names[position].length() == 0)
						return;
					// The static fields and preferences are written before result 101 is set and
					// the screen closes. Because the choice was made by hand, following the device
					// location is turned off.
					bufferResponse(addresses[position]);
					setResult(101);
					SessionManager.setFollowLocation(mContext, false);
					finish();
				}

				private void bufferResponse(String pickedLocation) {

					LogUtils.LOGD(TAG, "set id to" + pickedLocation);
					String[] temp = pickedLocation.split("\\|");
					// temp[1] exists here because only rows with a non-empty name reach this
					// point, and such a row split into at least two parts.
					chosenLocationName = temp[1];
					try {
						LogUtils.LOGD(TAG, "set id to" + temp[0]);
						// A non-numeric id clears the name, so nothing is stored. chosenLocationID
						// then keeps its earlier value.
						chosenLocationID = Integer.parseInt(temp[0]);
					} catch (Exception e) {
						chosenLocationName = null;
					}
					checkLocationChange(getApplicationContext());
					storeValuesIntoPreferences(getApplicationContext());

				}
			});
		}
	}

	public static void storeValuesIntoPreferences(Context ctx) {
		// Takes a Context so it can be called without an activity instance.
		LogUtils.LOGD(TAG, "storeValuesIntoPreferences" + chosenLocationName + chosenLocationID);
		if (chosenLocationName != null) {
			SessionManager.setLocationName(ctx, chosenLocationName);
			SessionManager.setLocationId(ctx, chosenLocationID);
		}

	}

	protected void checkLocationChange(Context applicationContext) {

		// If the picked id differs from SessionManager.getLastSetLocationId, the code sets the
		// shared locationHasChanged flag and sends a broadcast with action
		// Constants.REQUEST_DATA_SENT. An equal id sends nothing.
		int id = SessionManager.getLastSetLocationId(applicationContext);
		if (id != chosenLocationID) {
			LogUtils.LOGD(TAG, "locationHasChanged");
			MeteoVodafone.locationHasChanged = true;
			final Intent intent = new Intent();
			intent.setAction(Constants.REQUEST_DATA_SENT);
			applicationContext.sendBroadcast(intent);
		}
	}

	public void receivedLastLocation(double latitude, double longitude) {
		LogUtils.LOGD("GPS", "receivedLastLocation");
		// The coordinates are formatted as decimal strings. For example, 41.9 and 12.5 add
		// "&lat=41.9&long=12.5". This request is not stored in searchRequest, so typing does not
		// cancel it.
		final String location = String.format(search_api_loc + "&lat=%1$s&long=%2$s",""+latitude , ""+longitude );
		LogUtils.LOGD("GPS", "receivedLastLocation"+location);
		LogUtils.LOGD(TAG, location);
		StringRequest req = new StringRequest(location ,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						LogUtils.LOGD(TAG, response);
						parseCSVResponse(response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtils.LOGD(TAG, error.getMessage());
					}

				});

		VolleySingleton.getInstance(this).addToRequestQueue(req);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Same up-arrow handling as the about screen: back, then finish.
			onBackPressed();
			finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	public void toggleOffback() {
		ToggleButton pin = (ToggleButton) findViewById(R.id.switch1);
		if (pin != null) {
			// setChecked fires the toggle listener when the state changes, and its off branch also
			// clears the flag.
			pin.setChecked(false);
		}
		SessionManager.setFollowLocation(this, false);
	}

	@Override
	public void finish() {
		// Every exit through finish() hides the soft keyboard first.
		hideKeyboard();
		super.finish();
	}
}
