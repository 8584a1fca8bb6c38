/*
 * Keeps the app's persistent state in one private SharedPreferences file and drives the refresh of
 * cached weather data. Setters and getters cover the chosen or GPS-derived location id, the
 * language, the widget colours, and one cached JSON response whose fields the getTodayX readers
 * parse back. info_availability decides when the cache is stale (30 minutes old) and calls
 * rebootStrapInfo. That method either requests weather for the stored location id or starts a GPS
 * lookup, whose answer mReceivedGPSAnser turns into an id and then a weather request. Every method
 * lazily opens the static loginPreferences, so the first Context passed in decides the cached
 * instance, and all writes use commit, so they are persisted before the method returns.
 */
package com.ixvoza.meteo.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.ixvoza.meteo.location.GPSLocation;
import com.ixvoza.meteo.ui.VolleySingleton;
import com.meldevo.vfweather.Constants;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static and nothing creates an instance, so the preferences, timer flags and GPS
 * object are shared process-wide.
 */
public class SessionManager {

    private static final String TAG = "vf_SessionManager";

    /**
     * Name of the preferences file every accessor opens in private mode; the keys below and the
     * widget keys written as literals all live in it.
     */
    private static final String PREF_NAME = "sessionPreferences";

    public static final String LOCATION_ID = "locationid";
    public static final String ALERT = "alert";
    public static final String NICE_NAME = "nice_name";
    public static final String DESCRIPTION = "description";
    public static final String LOCATION_NAME = "locationname";
    public static final String LOCATION_GPS_ID = "LOCATION_GPS_ID";
    public static final String ATEMPT_REQUEST = "ATEMPT_REQUEST";
    public static final String ATEMPT_TIMESTAMP = "ATEMPT_TIMESTAMP";
    public static final String LANGUAGE = "lang";
    public static final String METEO_DETAILS = "METEO_DETAILS";
    public static final String GPS_LOCATION_TIMESTAMP = "GPS_LOCATION_TIMESTAMP";
    public static final String LOCATION_FOLLOW = "LOCATION_FOLLOW";
    /**
     * This key is written into the cached JSON response itself, not into preferences, holding the
     * System.currentTimeMillis() at which the response was stored; expired() reads it back to
     * judge freshness.
     */
    public static final String UPTODATE = "bootstraptime";
    /**
     * Refreshes are blocked once the stored counter exceeds this value, so with the counter
     * starting at 0 a stale cache gets at most six attempts (counter values 0 to 5) before the
     * 30-minute reset.
     */
    public static final int THREASHHOLD_ATTEMPTS = 5;


    /**
     * Created when the class is initialised, so it posts to the Looper of whichever thread first
     * loads SessionManager; the ACK timer in requestMeteoDetails runs there.
     */
    public static Handler timerHandler = new Handler();
    /**
     * Cached by whichever method runs first; once set, later Context arguments are not used to
     * open preferences.
     */
    private static SharedPreferences loginPreferences;
    /**
     * Reassigned to a fresh editor before every write, so no pending edit carries over between
     * calls.
     */
    private static SharedPreferences.Editor loginPrefsEditor;
    /**
     * Kept in a static field so the object started by requestNearestLocation is still referenced
     * after that method returns; each new lookup replaces it.
     */
    public static GPSLocation myLocation;
    /**
     * True while an ACK timer is pending; it stops a second timer being posted when several
     * requests are sent within 3.5 seconds.
     */
    public static boolean updateStarted = false;
    /**
     * Set to true on each successful weather response; nothing in this class sets it back to
     * false.
     */
    public static boolean responsereceived = false;


    /**
     * Writes the name under LOCATION_NAME; getLocationName does not read this key but the
     * NICE_NAME field of the cached response.
     */
    public static void setLocationName(Context ctx, String chosenLocationName) {

        if (loginPreferences == null) {
            loginPreferences = ctx.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
        }

        if (loginPreferences != null) {
            loginPrefsEditor = loginPreferences.edit();
            loginPrefsEditor.putString(LOCATION_NAME, chosenLocationName);
            loginPrefsEditor.commit();
        }
    }

    /**
     * Stores the manually chosen location; getLastSetLocationId returns it only while
     * LOCATION_FOLLOW is false.
     */
    public static void setLocationId(Context ctx, int id) {

        LogUtils.LOGD(TAG, "storing" + id);

        if (loginPreferences == null) {
            loginPreferences = ctx.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
        }

        if (loginPreferences != null) {
            loginPrefsEditor = loginPreferences.edit();
            loginPrefsEditor.putInt(LOCATION_ID, id);
            loginPrefsEditor.commit();
        }
    }

    /**
     * Stores a GPS-derived id together with the current time, which starts the 30-minute window
     * sessionExpired checks; each call restarts that window.
     */
    public static void setGPSlocationID(Context ctx, int id) {

        LogUtils.LOGD(TAG, "storing gps" + id);

        if (loginPreferences == null) {
            loginPreferences = ctx.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
        }

        if (loginPreferences != null) {
            loginPrefsEditor = loginPreferences.edit();
            loginPrefsEditor.putInt(LOCATION_GPS_ID, id);
            loginPrefsEditor.putLong(GPS_LOCATION_TIMESTAMP, System.currentTimeMillis());
            loginPrefsEditor.commit();
        }
    }

    /**
     * Switches getLastSetLocationId between the GPS id and the chosen id; both ids stay stored
     * either way.
     */
    public static void setFollowLocation(Context ctx, boolean value) {

        LogUtils.LOGD(TAG, "set follow location");

        if (loginPreferences == null) {
            loginPreferences = ctx.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
        }

        if (loginPreferences != null) {
            loginPrefsEditor = loginPreferences.edit();
            loginPrefsEditor.putBoolean(LOCATION_FOLLOW, value);
            loginPrefsEditor.commit();
        }
    }

    /**
     * Returns -1 when nothing usable is stored: in follow mode that covers an absent GPS id and
     * one stored 30 minutes ago or more, which makes rebootStrapInfo start a fresh GPS lookup.
     * Example: following, GPS id 42 stored 10 minutes ago gives 42; after 31 minutes it gives -1.
     */
    public static int getLastSetLocationId(Context ctx) {


        int result = -1;

        if (loginPreferences == null) {
            loginPreferences = ctx.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
        }

        if (loginPreferences != null) {

            if (loginPreferences.getBoolean(LOCATION_FOLLOW, false)) {

                Log.d(TAG, "session expired" + sessionExpired(ctx));

                if (sessionExpired(ctx)) return -1;

                result = loginPreferences.getInt(LOCATION_GPS_ID, -1);

            } else {

                result = loginPreferences.getInt(LOCATION_ID, -1);
            }
        }

        LogUtils.LOGD(TAG, "getLastSetLocationId" + result);

        return result;
    }

    /**
     * Measures age from GPS_LOCATION_TIMESTAMP; with no timestamp the default 0 makes the age the
     * whole epoch time, so it reports expired. Example: stored 1,000,000 ms ago is under 1,800,000
     * and returns false.
     */
    private static boolean sessionExpired(Context ctx) {


        boolean result = true;

        if (loginPreferences == null) {
            loginPreferences = ctx.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
        }

        if (loginPreferences != null) {

             long lastKnownGPSTimeStamp = loginPreferences.getLong(GPS_LOCATION_TIMESTAMP, 0l);


            // 1800 * 1000 ms is 30 minutes; an age of exactly 30 minutes counts as expired.
            if ((System.currentTimeMillis() - lastKnownGPSTimeStamp) < 1800 * 1000)
                result = false;
        }

        return result;
    }


    /**
     * Falls back to "RO" both when the key is absent and when preferences could not be opened; the
     * value goes verbatim into the lang parameter of both request URLs.
     */
    public static String getLanguage(Context ctx) {
        String result = "RO";

        if (loginPreferences == null) {
            loginPreferences = ctx.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
        }

        if (loginPreferences != null) {
            result = loginPreferences.getString(LANGUAGE, "RO");
        }

        return result;
    }

    /**
     * Only persists the code; the running Locale changes through forceLanguageChange, which has to
     * be called separately.
     */
    public static void setLanguage(Context ctx, String result) {

        LogUtils.LOGD(TAG, "storing" + result);

        if (loginPreferences == null) {
            loginPreferences = ctx.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
        }

        if (loginPreferences != null) {
            loginPrefsEditor = loginPreferences.edit();
            loginPrefsEditor.putString(LANGUAGE, result);
            loginPrefsEditor.commit();
        }

    }

    /**
     * Builds the Locale straight from the given code, makes it the JVM default and pushes it into
     * the Context's resources; nothing is written to preferences here.
     */
    public static void forceLanguageChange(Context ctx, String newLang) {

        Locale locale = new Locale(newLang);
        Locale.setDefault(locale);

        // The Configuration is freshly constructed, so only its locale is set and every other
        // field keeps the new object's default.
        Configuration config = new Configuration();
        config.locale = locale;

        ctx.getResources().updateConfiguration(config, null);

    }

    /**
     * Every store counts as a success: the failed-attempt counter is reset first, then the
     * response is stamped with the current time under UPTODATE and saved whole as a string. The
     * passed object is changed in place by the put.
     */
    public static void storeLastKnownResp(Context ctx, JSONObject lastKnownResponse) {

        clearNumberOfFaileAttempts(ctx);

        try {
            // If the put fails the response is still saved, but without UPTODATE, so expired()
            // will treat it as stale on every check.
            lastKnownResponse.put(UPTODATE, System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogUtils.LOGD(TAG, "storeLastKnownResp" + lastKnownResponse.toString());

        if (loginPreferences == null) {
            loginPreferences = ctx.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
        }

        if (loginPreferences != null) {
            loginPrefsEditor = loginPreferences.edit();
            loginPrefsEditor.putString(METEO_DETAILS, lastKnownResponse.toString());
            loginPrefsEditor.commit();
        }

    }


    /**
     * Returns the raw JSON string, or null when nothing was ever stored; each getTodayX reader
     * parses it afresh on every call.
     */
    public static String getLastKownMeteoInfo (Context ctx)
    {
        String result = null;

        if (loginPreferences == null)
        {
            loginPreferences = ctx.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
        }

        if (loginPreferences != null)
        {
            result = loginPreferences.getString(METEO_DETAILS, null);
        }

        return result;
    }

    /**
     * Reads NICE_NAME from the cached response; an absent cache or missing field gives an empty
     * string.
     */
    public static CharSequence getLocationName(Context ctx) {
        String info = getLastKownMeteoInfo(ctx);

        if (info == null) return "";

        String result = "";

        try {
            result = new JSONObject(info).getString(NICE_NAME);
            } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns false only when no response was ever cached; stale data still returns true so
     * callers can show it while a refresh runs. When stale, a new request goes out unless one was
     * sent under 5 seconds ago or the counter is past THREASHHOLD_ATTEMPTS.
     */
    public static boolean info_availability(Context ctx)
    {
        String info = getLastKownMeteoInfo(ctx);

        if (info == null) return false;

        if (expired(ctx))
        {
           Log.d(TAG, "rebootstrapping info");

            // The timestamp and counter are written right after the request is queued, before any
            // answer; a later success resets the counter through storeLastKnownResp, while a
            // failure leaves it raised.
            if (!attempted5secago(ctx) && !reachedMaxNrAttepts(ctx))
            {
                rebootStrapInfo(ctx);
                storeAttemptTimeStamp(ctx);
                increaseNrAttepts(ctx);
            }

            // Lifts the attempt limit once the last attempt is over 30 minutes old. Right after an
            // attempt in the same call this cannot fire, since storeAttemptTimeStamp has just set
            // the time to now.
            if (notRecentlyAttempted(ctx))
            {
                clearNumberOfFaileAttempts(ctx);
            }
        }

        return true;
    }

    /**
     * True when the last attempt is more than 30 minutes old; with no timestamp the default 0
     * makes it true.
     */
    private static boolean notRecentlyAttempted(Context ctx) {

        boolean result = false;

        if (loginPreferences == null)
        {
            loginPreferences = ctx.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
        }

        if (loginPreferences != null)
        {
            long attempttime = loginPreferences.getLong(ATEMPT_TIMESTAMP, 0l);

            long delta = System.currentTimeMillis() - attempttime;

            if (delta > 1800 * 1000)
            {
                result = true;
            }
        }

        return result;
    }

    /**
     * Resets ATEMPT_REQUEST to 0; the count read first is used only for the log line.
     */
    private static void clearNumberOfFaileAttempts(Context ctx) {

        int current_attempts = numberOfFailedAttempts(ctx);

        LogUtils.LOGD(TAG, "clear nr attempts" + current_attempts);


        if (loginPreferences == null)
        {
            loginPreferences = ctx.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
        }

        if (loginPreferences != null)
        {
            loginPrefsEditor = loginPreferences.edit();
            loginPrefsEditor.putInt(ATEMPT_REQUEST, 0);
            loginPrefsEditor.commit();
        }
    }

    /**
     * Reads the current count and stores one more, e.g. 3 becomes 4.
     */
    private static void increaseNrAttepts(Context ctx) {
        int current_attempts = numberOfFailedAttempts(ctx);

        LogUtils.LOGD(TAG, "increasing nr attempts" + current_attempts);


        if (loginPreferences == null)
        {
            loginPreferences = ctx.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
        }

        if (loginPreferences != null)
        {
            loginPrefsEditor = loginPreferences.edit();
            loginPrefsEditor.putInt(ATEMPT_REQUEST, ++current_attempts);
            loginPrefsEditor.commit();
        }
    }

    /**
     * Records when the latest refresh request went out; attempted5secago and notRecentlyAttempted
     * both measure from it.
     */
    private static void storeAttemptTimeStamp(Context ctx) {

        LogUtils.LOGD(TAG, "store attemt current time");


        if (loginPreferences == null)
        {
            loginPreferences = ctx.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
        }

        if (loginPreferences != null)
        {
            loginPrefsEditor = loginPreferences.edit();
            loginPrefsEditor.putLong(ATEMPT_TIMESTAMP, System.currentTimeMillis());
            loginPrefsEditor.commit();
        }
    }

    /**
     * Strictly greater, so a counter of exactly 5 still allows one more attempt and 6 blocks.
     */
    private static boolean reachedMaxNrAttepts(Context ctx) {

        return (numberOfFailedAttempts(ctx) > THREASHHOLD_ATTEMPTS);
    }

    private static int numberOfFailedAttempts(Context ctx) {

        int result = 0;

        if (loginPreferences == null)
        {
            loginPreferences = ctx.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
        }

        if (loginPreferences != null)
        {
            result = loginPreferences.getInt(ATEMPT_REQUEST, 0);
        }

        return result;
    }

    /**
     * Debounces refreshes: true when the last attempt was under 5,000 ms ago, e.g. 3,000 ms ago
     * blocks another request and 6,000 ms ago does not.
     */
    private static boolean attempted5secago(Context ctx)
    {
        boolean result = false;

        if (loginPreferences == null)
        {
            loginPreferences = ctx.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
        }

        if (loginPreferences != null)
        {
            long attempttime = loginPreferences.getLong(ATEMPT_TIMESTAMP, 0l);

            long delta = System.currentTimeMillis() - attempttime;

            if (delta < 5 *1000)
            {
                result = true;
            }
        }

        return result;
    }


    /**
     * Stale means no cache, a missing or unreadable UPTODATE field, or an age of 30 minutes or
     * more. Example: stored at time T, a check at T + 1,799,999 ms gives false and one at T +
     * 1,800,000 ms gives true.
     */
    public static boolean expired(Context ctx) {
        String info = getLastKownMeteoInfo(ctx);

        if (info == null)
        {
            Log.d(TAG, "expired info null");
            return true;
        }
        else
        {
            long infoTime;
            try {
                infoTime = new JSONObject(info).getLong(UPTODATE);
                long current = System.currentTimeMillis();
                boolean result = true;

                if ((current - infoTime) < 1800 * 1000)
                    result = false;

                if (result)
                {
                    Log.d(TAG, "expired info expired");
                }

                Log.d(TAG, "expired info ok");

                return result;

            } catch (JSONException e) {

                Log.d(TAG, "expired noupdate data" + e.toString());

                e.printStackTrace();
                return true;
            }

        }
    }

    /**
     * Plain string read of DESCRIPTION; empty on absent cache or missing field.
     */
    public static CharSequence getTodayDescr(Context ctx) {
        String info = getLastKownMeteoInfo(ctx);

        if (info == null) return "";

        String result = "";

        try {
            result = new JSONObject(info).getString(DESCRIPTION);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * An alert equal to "NU" in any letter case is blanked, so callers get the same empty string
     * as for no alert at all.
     */
    public static CharSequence getTodayAlert(Context ctx) {

        String info = getLastKownMeteoInfo(ctx);

        if (info == null) return "";

        String result = "";

        try {
            result = new JSONObject(info).getString(ALERT);

            if (result.equalsIgnoreCase("NU"))
            {
                result = "";
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns temperature as text; getTodayMin and getTodayMax parse it as an integer.
     */
    public static CharSequence getTodayTemp(Context ctx) {
        String info = getLastKownMeteoInfo(ctx);

        if (info == null) return "";

        String result = "";

        try {
            result = new JSONObject(info).getString("temperature");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns the day's minimum, lowered to the current temperature when that is colder, so the
     * range always contains it. Example: min 12 and temperature "9" give "9".
     */
    public static CharSequence getTodayMin(Context ctx) {
        String info = getLastKownMeteoInfo(ctx);
        String result = "";
        // Kept when temperature cannot be parsed as an int; with 100 in place only a min above 100
        // would be lowered.
        int todaycurrent = 100;

        try {
            todaycurrent = Integer.parseInt(getTodayTemp(ctx).toString());
        }
        catch (Exception e)
        {

        }

        // With no cache, getTodayTemp returns "" and the parse above fails quietly, so checking
        // for null only now gives the same result.
        if (info == null) return "";

        try {
            int min = new JSONObject(info).getJSONObject("today").getInt("min");

            if (min > todaycurrent)
            {
                min = todaycurrent;
            }

            result += min;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Mirror of getTodayMin: the max is raised to the current temperature when that is warmer,
     * e.g. max 20 and temperature "23" give "23"; -100 leaves the max unchanged unless it is below
     * -100.
     */
    public static CharSequence getTodayMax(Context ctx) {
        String info = getLastKownMeteoInfo(ctx);
        String result = "";

        int todaycurrent = -100;

        try {
            todaycurrent = Integer.parseInt(getTodayTemp(ctx).toString());
        }
        catch (Exception e)
        {

        }

        if (info == null) return "";

        try {
            int max = new JSONObject(info).getJSONObject("today").getInt("max");

            if (max < todaycurrent)
            {
                max = todaycurrent;
            }

            result += max;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns -1 when there is no cache or no int icon field, so callers need a case for it.
     */
    public static int getTodayIcon(Context ctx) {
        String info = getLastKownMeteoInfo(ctx);

        if (info == null) return -1;

        int result = -1;

        try {
            result = new JSONObject(info).getInt("icon");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * A negative id (nothing stored, or follow mode with a stale GPS id) starts a GPS lookup;
     * otherwise the weather request goes out at once.
     */
    public static void rebootStrapInfo(final Context ctx) {

        int locationId = SessionManager.getLastSetLocationId(ctx);

        LogUtils.LOGD(TAG, "received nearest location" + locationId);

        if (locationId < 0)
        {
            requestNearestLocation(ctx);
        }
        else
        {
            requestMeteoDetails(locationId, ctx);
        }
    }

    /**
     * Only starts the lookup; its result comes back asynchronously, and mReceivedGPSAnser reacts
     * to the GPSLocation.GPS_HAS_LOCATION action.
     */
    private static void requestNearestLocation(final Context ctx)
    {
        myLocation = new GPSLocation(ctx);
        myLocation.connect();
    }

    // Requests the weather details for the given location and stores the response.
    public static void requestMeteoDetails(int locationId, final Context ctx) {


        LogUtils.LOGD(TAG, "requestMeteoDetails");

        // The language is read once and baked into the URL, so a later setLanguage affects only
        // the next request.
        final String language = SessionManager.getLanguage(ctx);

        if (locationId > -1) //if no nearest location found, do nothing
        {
            String temp_url = String
                    .format("http://weather-feed.example/weather_delivery/weather.php?code=YOUR_API_CODE&loc=%1$s&lang=%2$s",
                            locationId + "", language);

            LogUtils.LOGD(TAG, temp_url);

            // A null request body makes Volley send a GET; both listeners run later, when the
            // queue delivers the outcome.
            JsonObjectRequest req = new JsonObjectRequest(temp_url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(final JSONObject response) {

                            try {
                                LogUtils.LOGD(TAG, response.toString(4));
                                response.put(UPTODATE, System.currentTimeMillis());
                                // Saving also resets the failed-attempt counter, so a success
                                // re-enables immediate refreshes.
                                storeLastKnownResp(ctx, response);
                                sendBroadcastResponseReceived();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        }

                        private void sendBroadcastResponseReceived() {

                            responsereceived = true;
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            // Errors are only logged: the cache stays as it was and the counter
                            // keeps its raised value, so a later info_availability call over 5
                            // seconds on may retry until the limit is passed.
                            LogUtils.LOGD(TAG, "volley error" + error.getMessage());
                        }
                    });

            VolleySingleton.getInstance(ctx).addToRequestQueue(req);

            // REQUEST_DATA_SENT goes out as soon as the request is queued, before any answer
            // arrives.
            Intent i = new Intent();
            i.setAction(Constants.REQUEST_DATA_SENT);

            ctx.sendBroadcast(i); //notify that the request was sent

            // REQUEST_DATA_ACK is timer-driven: 3,500 ms after the first request of a burst it is
            // broadcast whether or not a response came, and requests made while it is pending post
            // no second timer.
            if (!updateStarted)
            {

                Runnable timerRunnable = new Runnable() {

                    @Override
                    public void run() {

                            Intent i = new Intent();

                            Log.d(TAG, "action ack timer");

                            i.setAction(Constants.REQUEST_DATA_ACK);
                            ctx.sendBroadcast(i);
                            updateStarted = false;
                    }
                };


                timerHandler.postDelayed(timerRunnable, 3500l);
                updateStarted = true;
            }
        }
    }

    /**
     * Writes all four widget values plus config=true in one commit, so getWidgetConfig turns true
     * only once a full set has been saved.
     */
    public static void storeWidgetValuesConfig(Context ctx, boolean transon, int colorBgdSolid, int colorText, int highlight) {

        LogUtils.LOGD(TAG, "storing transparence" + transon);

        if (loginPreferences == null) {
            loginPreferences = ctx.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
        }

        if (loginPreferences != null) {
            loginPrefsEditor = loginPreferences.edit();

            loginPrefsEditor.putBoolean("trans", transon);
            loginPrefsEditor.putInt("colorbgd", colorBgdSolid);
            loginPrefsEditor.putInt("colortext", colorText);
            loginPrefsEditor.putInt("highlight", highlight);
            loginPrefsEditor.putBoolean("config", true);

            loginPrefsEditor.commit();
        }
    }

    /**
     * Tells whether storeWidgetValuesConfig has ever run; the widget getters below return their
     * defaults until then.
     */
    public static boolean getWidgetConfig(Context ctx)
    {
        boolean result = false;

        if (loginPreferences == null) {
            loginPreferences = ctx.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
        }

        if (loginPreferences != null) {
            result = loginPreferences.getBoolean("config", false);
        }

        return result;
    }

    /**
     * Defaults to transparent when nothing was saved.
     */
    public static boolean getWidgetTransparence(Context ctx)
    {
        boolean result = true;

        if (loginPreferences == null) {
            loginPreferences = ctx.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
        }

        if (loginPreferences != null) {
            result = loginPreferences.getBoolean("trans", true);
        }

        return result;
    }

    /**
     * -1 comes back both when unset and when preferences could not be opened; getWidgetConfig
     * tells an unset colour from a stored -1.
     */
    public static int getWidgetBgdColor(Context ctx)
    {
        int result = -1;

        if (loginPreferences == null) {
            loginPreferences = ctx.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
        }

        if (loginPreferences != null) {
            result = loginPreferences.getInt("colorbgd", -1);
        }

        return result;
    }

    /**
     * Same default rule as getWidgetBgdColor.
     */
    public static int getWidgetTextColor(Context ctx)
    {
        int result = -1;

        if (loginPreferences == null) {
            loginPreferences = ctx.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
        }

        if (loginPreferences != null) {
            result = loginPreferences.getInt("colortext", -1);
        }

        return result;
    }

    /**
     * Same default rule as getWidgetBgdColor.
     */
    public static int getWidgetTextHighlight(Context ctx)
    {
        int result = -1;

        if (loginPreferences == null) {
            loginPreferences = ctx.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
        }

        if (loginPreferences != null) {
            result = loginPreferences.getInt("highlight", -1);
        }

        return result;
    }

    /**
     * Returns the second space-separated token of the timestamp field, e.g. "A B" yields "B"; a
     * value without a space yields an empty string and any further tokens are dropped.
     */
    public static CharSequence getUpdatedAt(Context context) {

        String info = getLastKownMeteoInfo(context);

        if (info == null) return "";

        String result = "";

        try {
            String[] temp = new JSONObject(info).getString("timestamp").split(" ");

            if (temp.length >= 2)
            {
                result = temp[1];
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Same flag getLastSetLocationId uses to choose between the GPS id and the chosen id.
     */
    public static boolean followLocation(Context ctx) {

        boolean result = false;

        if (loginPreferences == null) {
            loginPreferences = ctx.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
        }

        if (loginPreferences != null) {
            result = loginPreferences.getBoolean(LOCATION_FOLLOW, false);
        }

        return result;
    }

    /**
     * Acts only on the GPS_HAS_LOCATION action and ignores the rest; it must be registered
     * somewhere for a GPS result to reach the weather request.
     */
    public static final BroadcastReceiver mReceivedGPSAnser = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null) {
                final String action = intent.getAction();

                Log.d(TAG, "onReceive" + action);


                if (action.equals(GPSLocation.GPS_HAS_LOCATION)) {
                    // Missing extras default to 0, so a result without coordinates is still sent
                    // as latitude and longitude 0.
                    double lat = intent.getDoubleExtra("lat", 0);
                    double lng = intent.getDoubleExtra("lng", 0);

                    requestLocationID(context, lat, lng);
                }
            }
        }

        // Asks the server for locations near the coordinates and feeds the first id from the text
        // reply straight into requestMeteoDetails; the id is not stored here, so
        // getLastSetLocationId is unaffected.
        private void requestLocationID(final Context ctx,final double lat, final double lng) {

            Log.d("vf_gps", "receivedLastLocation");

                    final String language = SessionManager.getLanguage(ctx);

                    String temp_url = String
                            .format("http://weather-feed.example/weather_delivery/weather.php?code=YOUR_API_CODE&lat=%1$s&long=%2$s&lang=%3$s",
                                    lat + "", lng + "", language);

                    Log.d("vf_gps", "receivedLastLocation" + temp_url);

                    LogUtils.LOGD(TAG, temp_url);

                    StringRequest req = new StringRequest (temp_url,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {

                                    LogUtils.LOGD("vf_gps", response);

                                    setLocationFromLatLng(response);

                                }

                                // Expects comma-separated entries whose first pipe-separated field
                                // is the id, e.g. "17|X,23|Y" selects 17; an entry with fewer than
                                // two fields is ignored and nothing is requested.
                                private void setLocationFromLatLng(String response) {

                                    String[] locationsFound = response.split(",");

                                    // split always returns at least one element, so this passes
                                    // even for an empty reply; the field-count test below is what
                                    // filters that case out.
                                    if (locationsFound.length > 0)
                                    {
                                        // The pipe is escaped because String.split takes a regular
                                        // expression.
                                        String[] temp = locationsFound[0].split("\\|");

                                        if (temp.length >= 2)
                                        {
                                            int id = Integer.parseInt(temp[0]);

                                            SessionManager.requestMeteoDetails(id, ctx);

                                        }
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {

                                    LogUtils.LOGD(TAG, "volley error" + error.getMessage());
                                }
                            });

                    VolleySingleton.getInstance(ctx).addToRequestQueue(req);

                }




    };



}
