/*
 * Parses a weather JSON response into static fields that together form one shared snapshot:
 * current conditions plus a three-day forecast, readable without an instance. parse overwrites the
 * fields in order. A missing key throws JSONException, which stops parsing and leaves the
 * remaining fields at their earlier values. isDataReady compares the clock with lastTimestamp to
 * tell whether the snapshot is older than timeout.
 */
package com.ixvoza.meteo.server;

import android.content.Context;
import android.net.ParseException;

import com.ixvoza.meteo.ui.ImageSelector;
import com.ixvoza.meteo.utils.DictionaryManager;
import com.ixvoza.meteo.utils.SessionManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MeteoData {

    public static String serverTimestamp;
    public static String formatedServerTimestamp;

    public static long todayIconDrawable;

    public static double tempMinToday;
    public static double tempMaxToday;

    public static double tempCrtToday;
    public static int humidityToday;
    public static int windSpeedToday;
    public static int windDirectToday;
    public static int pressureToday;
    public static String pressureTendToday;

    /**
     * Indexes 0 to 2 hold the first, second and third day after the server date.
     */
    public static int[] tempMaxNext = new int[3];
    public static int[] tempMinNext = new int[3];
    public static String[] headerDayNext = new String[3];
    public static long[] icontNext = new long[3];

    public static String alert;
    public static String location;

    private String description;

    public static long lastTimestamp = 0;

    /**
     * Ten minutes in milliseconds: 10 * 60 * 1000 = 600000.
     */
    public static long timeout = 10 * 60 * 1000;

    /**
     * Parses one weather response into the shared snapshot.
     */
    public void parse(Context ctx, JSONObject response) {
        try {
            serverTimestamp = response.getString("timestamp");
            // The text before the first space is taken as a yyyy-MM-dd date and the text after it
            // becomes formatedServerTimestamp. Without a space, date stays null.
            String[] temp = serverTimestamp.split(" ");
            String date = null;
            if (temp.length >= 2) {
                date = temp[0];
                formatedServerTimestamp = temp[1];
            }
            int today_icon_id = response.getInt("icon");
            todayIconDrawable = ImageSelector.getImage(today_icon_id);

            pressureTendToday =  response.getString("tend_pres");
            humidityToday = response.getInt("humidity");
            pressureToday = response.getInt("pressure");
            windDirectToday = response.getInt("wind_dir");
            windSpeedToday = response.getInt("wind_speed");

            location = response.getString("nice_name");
            JSONObject forecast = response.getJSONObject("forecast");

            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                for (int i = 0; i < 3; i++) {
                    Calendar c = Calendar.getInstance();
                    // Each pass parses the server date again and adds i + 1 days, so the forecast
                    // object is looked up by the dates one, two and three days after the server
                    // date.
                    c.setTime(sdf.parse(date));
                    c.add(Calendar.DAY_OF_MONTH, i + 1);
                    String f = sdf.format(c.getTime());

                    String language = SessionManager.getLanguage(ctx);
                    // The day header is the full weekday name in the language saved in the
                    // session.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE", new Locale(language));

                    JSONObject fdetails = forecast.getJSONObject(f);
                    headerDayNext[i] = dateFormat.format(c.getTime());
                    icontNext[i] = fdetails.getInt("icon");
                    tempMinNext[i] = fdetails.getInt("min");
                    tempMaxNext[i] = fdetails.getInt("max");
                }
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (java.text.ParseException e) {
                e.printStackTrace();
            }

            alert = response.getString("alert");
            description = response.getString("description");
            // An empty description falls back to a dictionary text chosen by the icon id, with the
            // language fixed to "ro".
            if (description.length() == 0) {
                description = DictionaryManager.getFailBackWeatherStatus(response.getInt("icon"), "ro");
            }

            tempCrtToday = response.getInt("temperature");

            JSONObject today = response.getJSONObject("today");
            tempMinToday = today.getInt("min");
            tempMaxToday = today.getInt("max");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static boolean isDataReady() {
        long currentTimestamp = System.currentTimeMillis();

        // With lastTimestamp still 0, the difference is the whole epoch time, far above 600000, so
        // the result is true. Afterwards it is true only once more than timeout ms have passed
        // since lastTimestamp.
        if (currentTimestamp - lastTimestamp > timeout) {
            return true;
        } else {
            return false;
        }
    }
}
