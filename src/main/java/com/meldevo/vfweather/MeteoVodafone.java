/*
 * Main weather screen: on creation it applies the stored language, wires a navigation drawer, an
 * error overlay and an ad view, shows any cached forecast, registers a connectivity receiver and
 * starts the periodic weather timer. Weather arrives through displayMeteoDetails, which caches
 * each response and draws it only while the screen is visible, deferring it to onResume otherwise.
 * When no location id is stored, GPS is connected, and receivedLastLocation later turns
 * coordinates into a location id through an HTTP request, stores it and asks for the weather
 * again. onStop and onRestart pair up to stop and restart the timer and receiver, and onStop also
 * persists the last response.
 */
package com.meldevo.vfweather;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixvoza.meteo.location.GPSLocation;
import com.ixvoza.meteo.location.LocationServiceCheck;
import com.ixvoza.meteo.navigationdrawer.CustomDrawerAdapter;
import com.ixvoza.meteo.navigationdrawer.DrawerItem;
import com.ixvoza.meteo.server.AdCampaignManager;
import com.ixvoza.meteo.server.NetworkStateReceiver;
import com.ixvoza.meteo.server.PeriodicWeatherBootstrap;
import com.ixvoza.meteo.server.TrackingManager;
import com.ixvoza.meteo.ui.CompasArrow;
import com.ixvoza.meteo.ui.MeteoVodafoneUI;
import com.ixvoza.meteo.ui.VolleySingleton;
import com.ixvoza.meteo.utils.FontsManager;
import com.ixvoza.meteo.utils.LogUtils;
import com.ixvoza.meteo.utils.SessionManager;
import com.ixvoza.meteo.utils.StringsManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MeteoVodafone extends ActionBarActivity {

    private static final String TAG = LogUtils.makeLogTag(MeteoVodafone.class);
    public static boolean getLocation = false;
    /**
     * Read and cleared by init, which then refetches the weather behind a progress dialog.
     */
    public static boolean locationHasChanged = false;

    private AdCampaignManager ac;
    private PeriodicWeatherBootstrap periodicWeatherCheck;
    private CompasArrow arrow;
    /**
     * Static so getAppContext works without an instance; onCreate stores the activity itself here,
     * and other methods pass it to SessionManager.
     */
    private static Context mAppContext;
    private GPSLocation myLocation;
    protected ProgressDialog progress = null;
    /**
     * True between onResume and onPause and also set at the end of onCreate; displayMeteoDetails
     * draws only while it is true.
     */
    boolean activityVisible = false;

    /**
     * responseData holds a response that arrived while hidden until onResume draws it;
     * lastKnownResponse is the newest response, saved again in onStop.
     */
    JSONObject responseData = null;
    JSONObject lastKnownResponse = null;

    private TrackingManager tm;
    private NetworkStateReceiver networkStateReceiver;
    /**
     * Kept in step by the drawer toggle's opened and closed callbacks; onBackPressed uses it to
     * close the drawer instead of leaving the screen.
     */
    protected boolean draweron;
    private ActionBarDrawerToggle mDrawerToggle;
    public DrawerLayout mDrawerLayout;
    public ListView mDrawerList;
    public String new_lang;
    public int selected;
    private CustomDrawerAdapter adapter;

    private List<DrawerItem> dataList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.LOGD(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // The stored language is forced before setContentView so the layout inflates with its
        // strings.
        SessionManager.forceLanguageChange(this, SessionManager.getLanguage(this));
        setContentView(R.layout.activity_main_wrapper);
        setAppContext(this);

        Log.d(TAG, "CompasArrow init");
        arrow = new CompasArrow(findViewById(R.id.arrow));

        setUpUtils();
        ac = new AdCampaignManager(this, (WebView) findViewById(R.id.adv));
        setUpOverlay();

        MeteoVodafoneUI.setOnClicListeners(this);

        getSupportActionBar().setTitle(getString(R.string.app_name));
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);


        setNavigationDrawer();



        // A cached forecast is shown straight away. activityVisible is still false at this point,
        // so displayMeteoDetails parks the response in responseData and onResume draws it.
        String response = SessionManager.getLastKownMeteoInfo(this);
        LogUtils.LOGD(TAG, "" + (response == null));
        if (response != null) {
            try {
                LogUtils.LOGD(TAG,response);
                JSONObject meteoInfo = new JSONObject(response);
                displayMeteoDetails(meteoInfo);
            } catch (JSONException e) {
                e.printStackTrace();

            }
        }


        initNetworkStateReceiver();

        tm = new TrackingManager(MeteoVodafone.this);
        tm.execute("Main screen");

        periodicWeatherCheck = new PeriodicWeatherBootstrap(this);
        periodicWeatherCheck.startTimer();
        myLocation = new GPSLocation(this);
        activityVisible = true;
        // When widgets exist, their colours are reloaded and their services started again.
        if (MeteoAppWidgetProvider.isAvailable()) {
            MeteoAppWidgetProvider.getConfiguration(getApplicationContext());
            MeteoAppWidgetProvider.restartService(getApplicationContext());
        }

        // Logs the hash of each signing certificate
        try {
            // Each signing certificate is hashed with a SHA message digest and Base64-encoded with
            // default flags for the debug log; a missing package or algorithm is only printed.
            PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                final String signatureBase64 =
                        Base64.encodeToString(md.digest(), 0);
                LogUtils.LOGD("KeyHash:", signatureBase64);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    private void setUpUtils() {
        LogUtils.LOGD(TAG, "setUpUtils - set up fonts manager");
        // Constructing FontsManager with the application context is all that is needed; the
        // instance is not kept.
        new FontsManager(getApplicationContext());
    }

    @Override
    public void onBackPressed() {
        if (draweron) {
            mDrawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }

    private void setNavigationDrawer() {

        // One-argument items are category headers and two-argument items carry an icon. The list
        // starts with an empty header, and the share label is a literal rather than a resource.
        // refreshView calls this again so the labels follow a locale change.
        dataList = new ArrayList<DrawerItem>();

        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);


        dataList.add(new DrawerItem(""));
        dataList.add(new DrawerItem(getString(R.string.settings_category_location)));
        dataList.add(new DrawerItem(getString(R.string.settings_item_location), R.drawable.ic_action_edit));

        dataList.add(new DrawerItem(getString(R.string.settings_category_language)));
        dataList.add(new DrawerItem(getString(R.string.settings_item_language), R.drawable.ic_action_web_site));

        dataList.add(new DrawerItem(getString(R.string.settings_category_info)));
        dataList.add(new DrawerItem(getString(R.string.settings_item_about), R.drawable.ic_action_about));
        dataList.add(new DrawerItem(getString(R.string.settings_item_help), R.drawable.ic_action_help));
        dataList.add(new DrawerItem(getString(R.string.settings_category_recommend)));
        dataList.add(new DrawerItem("Share", R.drawable.ic_action_share));


        adapter = new CustomDrawerAdapter(this, R.layout.custom_drawer_item, dataList);
        mDrawerList.setAdapter(adapter);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // The toggle's callbacks refresh the options menu and record in draweron whether the
        // drawer is open.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer_red, R.string.drawer_open, R.string.drawer_close) {

            /** Called when a drawer has settled in a completely closed state. */
            public void onDrawerClosed(View view) {
                supportInvalidateOptionsMenu();
                draweron = false;
            }

            /**
             * Called when a drawer has settled in a completely open state.
             */
            public void onDrawerOpened(View drawerView) {
                supportInvalidateOptionsMenu(); // creates call to
                // onPrepareOptionsMenu()
                draweron = true;

            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    private void showProgress() {
        // Only one dialog exists at a time; hideProgress nulls the field so the next call creates
        // a fresh one, and it is cancelable so back dismisses it.
        if (progress == null) {
            progress = ProgressDialog.show(this, "", getResources().getString(R.string.PLEASE_WAIT), true);
            progress.setCancelable(true);
        }
    }

    @Override
    protected void onStart() {
        LogUtils.LOGD(TAG, "onStart");
        // GPS is connected only when no location id is stored (-1); otherwise the stored location
        // is used.
        if (SessionManager.getLastSetLocationId(this) == -1)
            myLocation.connect();
        super.onStart();
    }

    public void init() {
        // Called from onActivityResult. It always fetches once, then either applies a changed
        // locale and rebuilds the views, or, if the location changed, shows the progress dialog,
        // fetches again and clears the flag.
        getMeteoDetails();

        if (StringsManager.localeHasChanged) {
            changeLocale(this, SessionManager.getLanguage(this));
            refreshView();
        } else if (locationHasChanged) {
            showProgress();
            getMeteoDetails();
            locationHasChanged = false;
        }
    }

    private void refreshView() {

        // Rebuilding the drawer reloads its labels from resources in the newly applied locale.
        setNavigationDrawer();

        View v = findViewById(R.id.widget_9patch);
        v.invalidate();

        ImageView icon_wind = (ImageView) findViewById(R.id.icon_wind);
        // The wind icon has its own variant when the stored language is "ro"; every other language
        // gets the default icon.
        if (SessionManager.getLanguage(mAppContext).equalsIgnoreCase("ro"))
            icon_wind.setImageResource(R.drawable.icon_wind_ro);
        else
            icon_wind.setImageResource(R.drawable.icon_wind);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onStop stopped both, so a screen the user comes back to starts them again.
        initNetworkStateReceiver();
        periodicWeatherCheck.startTimer();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The timer is stopped and GPS disconnected so neither runs while the screen is hidden.
        periodicWeatherCheck.stopTimer();
        myLocation.disconnect();

        try {
            // Unregistering throws when the receiver is not registered, and that exception is
            // ignored.
            unregisterReceiver(networkStateReceiver);
        } catch (Exception e) {

        }

        LogUtils.LOGD(TAG,"finish +lastKnownResponse"+ (lastKnownResponse == null));
        // The newest response is persisted so the next onCreate can show it from SessionManager.
        if(lastKnownResponse != null){
            SessionManager.storeLastKnownResp(this,lastKnownResponse);
        }
    }

    private void initNetworkStateReceiver() {
        // A new receiver is created on each call, so the one unregistered in onStop is replaced in
        // onRestart.
        networkStateReceiver = new NetworkStateReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkStateReceiver, intentFilter);
    }

    public void getMeteoDetails() {
        // Worked path: a stored id of -1 goes to getNearestLocation, which starts GPS and returns
        // -1, so the overlay shows a location error and the timer is restarted with a 3000 ms
        // timeout. A stored id of 0 or more sets the timeout to 600000 ms, ten minutes, and
        // requests the weather at once.
        int locationId = SessionManager.getLastSetLocationId(mAppContext);
        LogUtils.LOGD(TAG, "received nearest location" + locationId);
        if (locationId < 0) {
            locationId = getNearestLocation();
        }
        if (locationId < 0) {
            locationError();
            periodicWeatherCheck.TIMEOUT = 3000;
            periodicWeatherCheck.stopTimer();
            periodicWeatherCheck.startTimer();
        } else {
            periodicWeatherCheck.TIMEOUT = 10 * 60 * 1000;
            periodicWeatherCheck.requestMeteoDetails();
        }
    }

    public void requestAdd() {
        // Forwards to the ad manager created in onCreate.
        ac.requestAdd();
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityVisible = true;

        // A response parked while the screen was hidden is drawn now, and displayMeteoDetails then
        // clears responseData.
        if (responseData != null) {
            displayMeteoDetails(responseData);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityVisible = false;
    }

    public void displayMeteoDetails(JSONObject response) {
        LogUtils.LOGD(TAG, "displayMeteoDetails");
        // Null responses are ignored. Otherwise the response is remembered and persisted and the
        // progress dialog is closed; it is drawn now if the screen is visible, or held in
        // responseData for onResume.
        if (response != null) {
            lastKnownResponse = response;
            SessionManager.storeLastKnownResp(this.getAppContext(), response);
            hideProgress();
            Log.d(TAG, "CompasArrow init");


            if (activityVisible) {
                MeteoVodafoneUI.setUpUI(arrow, this, response);
                responseData = null;
            } else {
                responseData = response;
            }
        }

    }

    public void hideProgress() {
        if (progress != null) {
            progress.dismiss();
            progress = null;
        }
    }

    private int getNearestLocation() {

        LogUtils.LOGD("GPS", "getNearestLocation");
        // Checks whether location access is enabled, but the result is only logged, then starts
        // GPS. It always returns -1, so the caller treats the location as unknown until
        // receivedLastLocation stores one.
        boolean result = LocationServiceCheck.verifyAccesLocationEnabled(this);
        LogUtils.LOGD("GPS", "getNearestLocation" + result);

        myLocation.connect();
        return -1;
    }

    @Override
    public void finish() {
        super.finish();
    }

    public static Context getAppContext() {
        return MeteoVodafone.mAppContext;
    }

    public void setAppContext(Context mAppContext) {
        // Instance method writing the static field; onCreate passes the activity, so getAppContext
        // returns the most recently created activity.
        this.mAppContext = mAppContext;
    }

    public void receivedLastLocation(double lat, double lng) {
        LogUtils.LOGD("GPS", "receivedLastLocation");
        // Sends the coordinates and stored language to the weather service through the shared
        // Volley queue. On success the overlay is hidden and the reply parsed; on error the
        // network overlay is shown and the progress dialog closed.
        String language = SessionManager.getLanguage(mAppContext);
        // The coordinates are turned into strings with default double formatting before being
        // placed into the query.
        String uri = String.format("http://weather.example/weather_delivery/weather.php?code=YOUR_API_CODE&lat=%1$s&long=%2$s&lang=%3$s", lat + "", lng + "", language);
        LogUtils.LOGD("GPS", "receivedLastLocation" + lat + "," + lng);
        LogUtils.LOGD(TAG, "location request " + lat + "," + lng);
        StringRequest req = new StringRequest(uri,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LogUtils.LOGD("GPS", response);
                        connectionReenabled();
                        setLocationFromLatLng(response);
                    }

                    private void setLocationFromLatLng(String response) {
                        String[] temp;
                        // The reply is comma-separated and its first entry is id|name: for example
                        // "12|Town,..." stores id 12 and name Town, and getMeteoDetails then finds
                        // a stored id and requests the weather. A first entry without a '|' stores
                        // nothing.
                        String[] tokens = response.split(",");

                        if (tokens.length > 0) {
                            temp = tokens[0].split("\\|");
                            if (temp.length >= 2) {
                                storeNewLocation(Integer.parseInt(temp[0]), temp[1]);
                                getMeteoDetails();
                            }
                        }
                    }

                    private void storeNewLocation(int code, String name) {
                        // The same code is saved as both the current location id and the GPS
                        // location id.
                        SessionManager.setLocationName(mAppContext, name);
                        SessionManager.setLocationId(mAppContext, code);
                        SessionManager.setGPSlocationID(mAppContext, code);
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtils.LOGD(TAG, "volley error" + error.getMessage());
                        networkError();
                        hideProgress();
                    }
                });
        // Access the RequestQueue through your singleton class.
        VolleySingleton.getInstance(this).addToRequestQueue(req);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LogUtils.LOGD(TAG, "onConfigurationChanged");
        // Reapplies the stored language so a configuration change does not leave the system locale
        // in place, then lets the drawer toggle adjust.
        changeLocale(this, SessionManager.getLanguage(this));
        mDrawerToggle.onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    public static void changeLocale(Activity activity, String language) {
        Resources res = activity.getResources();
        // Change locale settings in the app.
        android.content.res.Configuration conf = res.getConfiguration();
        // A null or empty language falls back to the device default. A tag with a hyphen is split
        // into language and region, dropping the region's first character, so "pt-rBR" becomes
        // language pt and region BR. Anything else is used as a bare language.
        if (language == null || language.length() == 0)
            conf.locale = Locale.getDefault();
        else {
            if (language.indexOf('-') != -1) {
                String[] split = language.split("-");
                conf.locale = new Locale(split[0], split[1].substring(1));
            } else
                conf.locale = new Locale(language);
        }

        // Only the configuration is updated; no display metrics are passed.
        res.updateConfiguration(conf, null);
    }

    public void networkError() {
        // networkError and locationError share one overlay and differ only in the message, while
        // connectionReenabled and hideOverLay both hide it.
        View overlay = findViewById(R.id.overlay);
        TextView error = (TextView) overlay.findViewById(R.id.net_alert);
        error.setText(getString(R.string.NET_ALERT_MSG));
        overlay.setVisibility(View.VISIBLE);
    }

    public void locationError() {
        View overlay = findViewById(R.id.overlay);
        TextView error = (TextView) overlay.findViewById(R.id.net_alert);
        error.setText(getString(R.string.err_unavail_geoloc));
        overlay.setVisibility(View.VISIBLE);
    }

    public void connectionReenabled() {
        findViewById(R.id.overlay).setVisibility(View.GONE);
    }

    public void hideOverLay(View v) {
        findViewById(R.id.overlay).setVisibility(View.GONE);
    }

    public void setUpOverlay() {
        View overlay = findViewById(R.id.overlay);
        overlay.setVisibility(View.GONE);
        // Swallows clicks so they do not reach the views beneath the overlay
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        View retry_button = findViewById(R.id.retry_button);
        View retry_icon = findViewById(R.id.retry_icon);
        // Retry from either the button or its icon re-runs getMeteoDetails with whatever location
        // is stored.
        final View.OnClickListener retry_list = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMeteoDetails();
            }
        };
        retry_button.setOnClickListener(retry_list);
        retry_icon.setOnClickListener(retry_list);
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        LogUtils.LOGD(TAG, requestCode + " " + resultCode + " " + data);
        // Only request code 100 with result code 101 triggers init; other results are ignored.
        if (requestCode == 100 && resultCode == 101) {
            init();
        }
    }

    public void toggleOffBack() {
        ((ToggleButton) findViewById(R.id.drawingpin)).setChecked(false);
        SessionManager.setFollowLocation(this, false);
    }

    public boolean hasNoInfo() {
        // True when the location label shows no text.
        TextView pin = (TextView) findViewById(R.id.location_holder);
        return pin.getText().length() == 0;
    }
}
