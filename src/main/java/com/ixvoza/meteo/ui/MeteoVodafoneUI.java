/*
 * Fills the main weather screen from one server JSON response and wires its touch handlers.
 * setUpUI reads the current conditions, a three-day forecast keyed by date, the alert text and
 * today's range, and writes each into views looked up on the activity. It also rotates the compass
 * arrow from the wind direction, and at the end overwrites the section headers through
 * hackLanguage. setOnClicListeners ties the pin toggle to the follow-location session setting,
 * starting GPS when the pin is turned on, and lets a tap on the location text flip the pin. The
 * static language field is refreshed by each setUpUI call and used for the weekday locale and the
 * dictionary lookups.
 */
package com.ixvoza.meteo.ui;

import static com.ixvoza.meteo.utils.LogUtils.LOGD;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.meldevo.vfweather.MeteoVodafone;
import com.meldevo.vfweather.R;
import com.ixvoza.meteo.location.GPSLocation;
import com.ixvoza.meteo.server.TrackingManager;
import com.ixvoza.meteo.utils.AlertManager;
import com.ixvoza.meteo.utils.DictionaryManager;
import com.ixvoza.meteo.utils.FontsManager;
import com.ixvoza.meteo.utils.SessionManager;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MeteoVodafoneUI {

	private static final String TAG = "MeteoVodafoneUi";
	/**
	 * Set from the session at the start of every setUpUI call, then read later in that same call.
	 */
	static String language;
	/**
	 * Base of the forecast detail page; a tapped forecast card appends the encoded place name to
	 * it.
	 */
	public final static String url = "http://forecast-host.example/mobile/ds/";

	/**
	 * A required key missing from the response throws JSONException, which is caught at the
	 * bottom, so every view after the failing read keeps its previous content.
	 */
	public static void setUpUI(CompasArrow arrow, final MeteoVodafone rootView, final JSONObject response) {
		LOGD(TAG, response.toString());
	
		language = SessionManager.getLanguage(rootView);
		try {
			// contain ALL data from the server
			String timestamp = response.getString("timestamp"); // date and time separated by a space

			// update the time at which the data that has been received from the server
			TextView timestampHolder = (TextView) rootView.findViewById(R.id.today_act_date);
			// split the timestamp into date and time
			String temp[] = timestamp.split(" ");
			// Stays null when the timestamp has no space or the date view is missing; the parse at
			// the start of the forecast block then throws, and that whole block is skipped.
			String date = null;
			// check for bad data
			if (temp.length >= 2 && timestampHolder != null) {
				// save the date
				date = temp[0];
				// update the text
				if (language.equalsIgnoreCase("ro")) {
					timestampHolder
							.setText("Actualizat la " + temp[1]);
				}
				else {
					timestampHolder.setText("Updated at " + temp[1]);
				}
				LOGD("language", language + rootView.getString(R.string.TIME_ACT));
				timestampHolder.setTypeface(FontsManager.type_vodafone);

			}

			
			final int today_icon_id = response.getInt("icon");
			// ImageSelector maps the server's numeric icon code to a drawable resource id.
			int today_icon_drawable = ImageSelector.getImage(today_icon_id);
			final ImageView today_icon = (ImageView) rootView.findViewById(R.id.today_icon);
			today_icon.setImageResource(today_icon_drawable);
			
			// update the UI - humidity
			response.getString("tend_pres");
			int humidity = response.getInt("humidity"); // humidity in %
			TextView humdidityHolder = (TextView) rootView.findViewById(R.id.humidity);
			humdidityHolder.setText(humidity + "%");
			final View humidity_layer=rootView.findViewById(R.id.prediction_today_humidity);
			 humidity_layer.setOnClickListener(new OnClickListener() {

				 	@Override
				 	public void onClick(View v) {
				 		AlertManager.showInfoBox(rootView, rootView.getString(R.string.tooltip_humidity));
				 		
				 	}
				 });


			// update the UI - pressure
			int presure = response.getInt("pressure");
			TextView pressureHolder = (TextView) rootView.findViewById(R.id.pressure);
			pressureHolder.setText(presure + "");
			final View pressure_layer=rootView.findViewById(R.id.prediction_today_pressure);
			 pressure_layer.setOnClickListener(new OnClickListener() {

				 	@Override
				 	public void onClick(View v) {
				 		AlertManager.showInfoBox(rootView, rootView.getString(R.string.tooltip_pressure));
				 		
				 	}
				 });

			 // These header texts are replaced again near the end of the method, and hackLanguage
			 // sets their final values.
			 TextView pression_header = (TextView) rootView.findViewById(R.id.pressure_header);
			 TextView wind_header = (TextView) rootView.findViewById(R.id.wind_header);
			 TextView humidity_header = (TextView) rootView.findViewById(R.id.humidity_header);
			 pression_header.setText(rootView.getString(R.string.pressure_header));
			 wind_header.setText(rootView.getString(R.string.wind_header));
			 humidity_header.setText(rootView.getString(R.string.humidity_header));
		
			 // wind direction as returned from the server
			int wind_dir = response.getInt("wind_dir");
			Log.d(TAG, "arrow rotate");
			// Passes the server's bootstraptime together with the wind direction to the arrow.
			arrow.rotate(response.getLong("bootstraptime"),wind_dir);

			// update the UI - wind
			int wind_speed = response.getInt("wind_speed");
			TextView windHolder = (TextView) rootView.findViewById(R.id.wind_speed);
			windHolder.setText(wind_speed + "");
			windHolder.setTypeface(FontsManager.type_vodafone_bg);
			final View wind_layer=rootView.findViewById(R.id.prediction_today_wind);
			 wind_layer.setOnClickListener(new OnClickListener() {

				 	@Override
				 	public void onClick(View v) {
				 		AlertManager.showInfoBox(rootView, rootView.getString(R.string.tooltip_wind));
				 		
				 	}
				 });

			// Keyed by "yyyy-MM-dd" date strings; see the lookup inside the loop.
			final JSONObject forecast = response.getJSONObject("forecast");
			
		
			// These are parallel arrays indexed 0..2. Slot i shows the day i+1 days after the
			// timestamp date.
			int forcast_layouts[] = new int[] { R.id.forecast_1, R.id.forecast_2, R.id.forecast_3 };

			int day_headers[] = new int[] { R.id.day_1, R.id.day_2, R.id.day_3 };
			int day_min[] = new int[] { R.id.next_day_min_1, R.id.next_day_min_2, R.id.next_day_min_3 };
			int day_max[]= new int[] { R.id.next_day_max_1, R.id.next_day_max_2, R.id.next_day_max_3 };
			int day_icon[]= new int[3];
			day_icon[0]= R.id.day_icon_1;
			day_icon[1]= R.id.day_icon_2;
	        day_icon[2]= R.id.day_icon_3;
	      
	        try {
		
				LOGD(TAG, "date" + date);
			SimpleDateFormat sdfat = new SimpleDateFormat("yyyy-MM-dd");
      	    // Parsing once before the loop makes a null or malformed date fail before any card is
      	    // changed; the parsed value itself is discarded.
      	    sdfat.parse(date);
        	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        
			for (int i = 0; i < 3; i++) {
		
				View forecast_layout = rootView.findViewById(forcast_layouts[i]);
				
				// Each card opens the detail page for nice_name. URLEncoder turns spaces into "+",
				// and these are swapped for "%20", so "Old Town" becomes "Old%20Town".
				// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
				// application context.
				forecast_layout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(Intent.ACTION_VIEW);
						try {
							String location=response.getString("nice_name");
							i.setData(Uri.parse(url + URLEncoder.encode(location).replace("+", "%20")));
					        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					        Context ctx= rootView.getApplicationContext();
							ctx.startActivity(i);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				});
				
				// A fresh Calendar on each pass keeps the offset from accumulating. Calendar
				// handles month and year rollover, so the last day of a month plus 1 gives the
				// first day of the next month.
				Calendar c = Calendar.getInstance();
	
				c.setTime(format.parse(date));
				c.add(Calendar.DATE, i+1);
				String forecast_date = format.format(c.getTime());
				// Gives the weekday name in the session language's locale; it is passed through
				// TrackingManager.capitalize before it is shown.
				SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE", new Locale(language));
			    LOGD(TAG, "forecast" + forecast_date);
				String dayOfTheWeek = dayFormat.format(c.getTime());//e.g. Tuesday
				TextView tv = (TextView) rootView.findViewById(day_headers[i]);
				
				tv.setText(TrackingManager.capitalize(dayOfTheWeek));
				
				
				tv.setTypeface(FontsManager.type_vodafone);
				// If the forecast lacks this date or one of its fields, only the icon is hidden.
				// The weekday header stays set, and the min/max texts keep whatever they held
				// before.
				try {
					JSONObject fdetails = forecast.getJSONObject(forecast_date);
					int idicon = fdetails.getInt("icon");
					int min= fdetails.getInt("min");
					int max= fdetails.getInt("max");
					int drawable_id = ImageSelector.getImage(idicon);
					ImageView i1=(ImageView)rootView.findViewById(day_icon[i]);
					i1.setImageResource(drawable_id);
					i1.setVisibility(View.VISIBLE);
					TextView t1=(TextView)rootView.findViewById(day_min[i]);
					t1.setText("Min: "+min+"℃");
					t1.setTypeface(FontsManager.type_vodafone);
					TextView t2=(TextView)rootView.findViewById(day_max[i]);
					t2.setText("Max: "+max+"℃");
					t2.setTypeface(FontsManager.type_vodafone);
				

				} catch (Exception e) {
					ImageView i1=(ImageView)rootView.findViewById(day_icon[i]);
					i1.setVisibility(View.INVISIBLE);

					
				}

			}
	        } catch (Exception e) {
				e.printStackTrace();
			}
			 // The alert box is hidden for "NU" in any letter case or for an empty string; any
			 // other text is shown as it is.
			 String alert = response.getString("alert");
			 final View alert_view = rootView.findViewById(R.id.alert_view);
			 if( alert.equalsIgnoreCase("NU") ||alert.length()<=0){
				 LOGD(TAG, "hide alert" + alert);
				 alert_view.setVisibility(View.GONE);
			 }
			 else {
				 alert_view.setVisibility(View.VISIBLE);
					TextView mesaj_alerta = (TextView) rootView.findViewById(R.id.alert_message);
					mesaj_alerta.setText(alert);
					mesaj_alerta.setTypeface(FontsManager.type_vodafone);
			 }

			 String description = response.getString("description");
			 // An empty description is replaced by a fallback derived from the icon code and
			 // language, and then goes through the same translate step.
			 if(description.length()==0){
				 description =DictionaryManager.getFailBackWeatherStatus(response.getInt("icon"),language);
			 }
				TextView estimation = (TextView) rootView.findViewById(R.id.today_estimation);
				estimation.setText(DictionaryManager.translate(description, language));
				estimation.setTypeface(FontsManager.type_vodafone);
				String city=response.getString("nice_name");

				TextView city_text=(TextView) rootView.findViewById(R.id.location_holder);
				city_text.setText(city);
				city_text.setTypeface(FontsManager.type_vodafone);
				// Kept as a string for display, and parsed below only to widen today's range.
				String c=response.getString("temperature");
				Log.d(TAG, "temperature" + c+ response.toString());
				TextView temperature = (TextView) rootView.findViewById(R.id.today_temp);
				temperature.setText(c+"℃");
				temperature.setTypeface(FontsManager.type_temperature);
				JSONObject today=response.getJSONObject("today");
				int min_today=today.getInt("min");
				int max_today = today.getInt("max");
				// If the current temperature lies outside today's range, the range is stretched:
				// min 10, max 18 and current 20 show max 20. A non-integer value such as "20.5"
				// makes parseInt throw, and the range stays as received.
				try{
				 int c_int=Integer.parseInt(c);
				 if (max_today<c_int)
					 max_today=c_int;
				 if (min_today>c_int)
					 min_today=c_int;
				}
				catch (Exception e){
					
				}
				 
				 TextView min = (TextView) rootView.findViewById(R.id.today_min);
					min.setText(min_today+"℃");
					min.setTypeface(FontsManager.type_vodafone_bg);

					TextView max = (TextView) rootView.findViewById(R.id.today_max);
					max.setText(max_today+"℃");
					max.setTypeface(FontsManager.type_vodafone_bg);

					 TextView pression_header1 = (TextView) rootView.findViewById(R.id.pressure_header);
					 pression_header1.setText(rootView.getString(R.string.pressure_header));
					  TextView humidity_header_tag = (TextView) rootView.findViewById(R.id.humidity_header);
					 humidity_header_tag.setText(rootView.getString(R.string.humidity_header));
					  TextView wind_header_tag = (TextView) rootView.findViewById(R.id.wind_header);
					 wind_header_tag.setText(rootView.getString(R.string.wind_header));
					 MeteoVodafoneUI.hackLanguage( rootView);
					// Once setOnClicListeners has attached its listener, this setChecked triggers
					// that listener whenever the stored value differs from the toggle's current
					// state.
					ToggleButton pin = (ToggleButton) rootView.findViewById(R.id.drawingpin);
					LOGD("pin", "set to "+SessionManager.followLocation(rootView.getApplicationContext()));
					pin.setChecked(SessionManager.followLocation(rootView.getApplicationContext()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the language from the session again. Only "ro", in any letter case, gets the Romanian
	 * labels; every other value gets English.
	 */
	private static void hackLanguage(final MeteoVodafone rootView){
		String language = SessionManager.getLanguage(rootView);
		 TextView pression_header = (TextView) rootView.findViewById(R.id.pressure_header);
		 TextView humidity_header_tag = (TextView) rootView.findViewById(R.id.humidity_header);
		 TextView wind_header_tag = (TextView) rootView.findViewById(R.id.wind_header);
        if (language.equalsIgnoreCase("ro")) {
        	pression_header.setText("Presiune");
			humidity_header_tag.setText("Umezeala");
			wind_header_tag.setText("Vant");
		 
        }
        else{
        	 pression_header.setText("Pressure");
 			humidity_header_tag.setText("Humidity");
 			wind_header_tag.setText("Wind");
        }
	}
	/**
	 * The initial state is set before the listener is attached, so restoring the stored value does
	 * not itself fire the toast or start GPS.
	 */
	public static void setOnClicListeners(final MeteoVodafone rootView) {
		final ToggleButton pin = (ToggleButton) rootView.findViewById(R.id.drawingpin);

		pin.setChecked(SessionManager.followLocation(rootView.getApplicationContext()));
		// add listener for drawing pin
		pin.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// show a toast message with text GPS Pinned / Location pinned to [location]
				// - The message will show when the user clicks on the drawing pin and should also mention the location if forced
				Context context = rootView.getApplicationContext();
				CharSequence text = "";
				int duration = Toast.LENGTH_SHORT;
				// This read of the button's state gives the same value as the isChecked parameter.
				if (pin.isChecked()) {
					// log
					LOGD("pin", "changed to true" + SessionManager.followLocation(rootView.getApplicationContext()));
					// pin used the positive values
					SessionManager.setFollowLocation(rootView.getApplicationContext(), true);
					LOGD("pin", "changed to true" + SessionManager.followLocation(rootView.getApplicationContext()));
					// get text to show
					text = rootView.getText(R.string.follow_location).toString();
					// use GPS location
					GPSLocation gps = new GPSLocation(rootView);
					// When checked, the stored flag becomes true and a new GPSLocation connects;
					// the toast uses the follow_location text.
					gps.connect();
				}
				else {
					// log
					LOGD("pin", "changed to false" + SessionManager.followLocation(rootView.getApplicationContext()));
					// pin used the negative values
					TextView location = (TextView) rootView.findViewById(R.id.location_holder);
					// When unchecked, the stored flag becomes false, and the toast names whatever
					// place location_holder shows at this moment.
					SessionManager.setFollowLocation(rootView.getApplicationContext(), false);
					// get text to show
					text = rootView.getText(R.string.pinned_location).toString() + " " + location.getText();
				}

				// show toast and text to user
				Toast toast = Toast.makeText(context, text, duration);
				toast.show();
			}
		});

		// when the user clicks on the location text toggle the follow button
		TextView tv = (TextView) rootView.findViewById(R.id.location_holder);
		tv.setOnClickListener(new OnClickListener() {
			public void onClick(View aLocation) {
				// toggle() fires the checked-change listener above, so tapping the text behaves
				// exactly like tapping the pin.
				pin.toggle();
			}
		});

	}



}
