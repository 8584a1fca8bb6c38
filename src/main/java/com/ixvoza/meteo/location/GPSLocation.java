package com.ixvoza.meteo.location;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.meldevo.vfweather.MeteoVodafone;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.ixvoza.meteo.ui.ChooseLocationActivity;
import com.ixvoza.meteo.utils.AlertManager;
import com.ixvoza.meteo.utils.LogUtils;
import com.ixvoza.meteo.utils.SessionManager;

/**
 * Wraps a Play services LocationClient. It connects, reads the last known location and reports it
 * to whichever MeteoVodafone, ChooseLocationActivity or plain Context created it, then
 * disconnects.
 */
public class GPSLocation implements 
GooglePlayServicesClient.ConnectionCallbacks, 
GooglePlayServicesClient.OnConnectionFailedListener, LocationListener{

	
	/**
	 * Shared by all instances. It counts null-location results and is reset to 0 on a location,
	 * on the fallback and in onDisconnected.
	 */
	public static int numberAttempts=0;
	public static final String GPS_HAS_LOCATION="com.ixvoza.meteo.gps.has.location";
	MeteoVodafone mv;
	ChooseLocationActivity cl;
	Context ctx;
	
	/**
	 * Only the ChooseLocationActivity and Context constructors set this, not the MeteoVodafone
	 * one.
	 */
	static GPSLocation lastInstance=null;
	public static GPSLocation getLastInstance()
	{
		return lastInstance;
	}
	
	private static final int MILLISECONDS_PER_SECOND = 1000;

	public static final int UPDATE_INTERVAL_IN_SECONDS = 10;

	// Update frequency in milliseconds
	private static final long UPDATE_INTERVAL =
			MILLISECONDS_PER_SECOND * UPDATE_INTERVAL_IN_SECONDS;

	// The fastest update frequency, in seconds
	private static final int FASTEST_INTERVAL_IN_SECONDS = 5;

	// A fast frequency ceiling in milliseconds
	private static final long FASTEST_INTERVAL =
			MILLISECONDS_PER_SECOND * FASTEST_INTERVAL_IN_SECONDS;

	// A request to connect to Location Services
	LocationRequest locationRequest;

	// Stores the current instantiation of the location client in this object
	LocationClient locationClient;
	
	Location lastLocation = null;
	public boolean startedTimer;
	boolean done=false;
	/**
	 * True when a ChooseLocationActivity created this instance, so the location goes to it.
	 */
	private boolean is_cl=false;
	
	@Override
	public void onLocationChanged(Location location) {
	
	}

	public GPSLocation(ChooseLocationActivity ctx)
	{
		this.cl=ctx;

		this.is_cl=true;
		locationRequest = LocationRequest.create();
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		locationRequest.setInterval(UPDATE_INTERVAL);
		locationRequest.setFastestInterval(FASTEST_INTERVAL);

		// Create a new location client, using the enclosing class to handle callbacks.
		locationClient = new LocationClient(ctx, this, this);
		lastInstance=this;
	}
	
	public GPSLocation(Context ctx)
	{
		this.ctx=ctx;

        // Create the LocationRequest object
		locationRequest = LocationRequest.create();
		// Use high accuracy
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		// Set the update interval to 10 seconds
		locationRequest.setInterval(UPDATE_INTERVAL);
		// Set the fastest update interval to 5 seconds
		locationRequest.setFastestInterval(FASTEST_INTERVAL);

		// Create a new location client, using the enclosing class to handle callbacks.
		locationClient = new LocationClient(ctx, this, this);
        lastInstance=this;

	}

	public GPSLocation(MeteoVodafone ctx) {

		mv = ctx;
		this.is_cl=false;
        // Create the LocationRequest object
		locationRequest = LocationRequest.create();
		// Use high accuracy
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		// Set the update interval to 10 seconds
		locationRequest.setInterval(UPDATE_INTERVAL);
		// Set the fastest update interval to 5 seconds
		locationRequest.setFastestInterval(FASTEST_INTERVAL);

		// Create a new location client, using the enclosing class to handle callbacks.
		locationClient = new LocationClient(ctx, this, this);
		
		
	}

	/**
	 * A failed connection starts the 3-second retry timer instead of reporting an error.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result) {
			LogUtils.LOGD("NewLocation", "Connection failed");
			startTimer();
			
		
	}

	@Override
	public void onDisconnected() {
		LogUtils.LOGD("NewLocation", "Connection terminated");
		numberAttempts = 0;

	}

	@Override
	public void onConnected(Bundle connectionHint) {

		LogUtils.LOGD("NewLocation", "Connection ok, got location");
		
		lastLocation = locationClient.getLastLocation();
        stopTimer();
		getLastLocation();
		
	}

	/**
	 * Without Play services the client never connects. A MeteoVodafone with no info gets the fixed
	 * fallback coordinates instead.
	 */
	public void connect() {
		LogUtils.LOGD("NewLocation", "Location connect");
        if(checkGooglePlayAvailability(getContext())) {
            locationClient.connect();
        }
        else
        {
        	if(cl!=null)
        	{
        		cl.toggleOffback();
        	}
            if(mv != null)
            {
                mv.toggleOffBack();
                if (mv.hasNoInfo()){
                    // Uses the same fixed coordinates as the fallback in getLastLocation.
                    lastLocation = new Location("dummy");
                    lastLocation.setLatitude(44.4393859);
                    lastLocation.setLongitude(26.1214115);
                    mv.receivedLastLocation(lastLocation.getLatitude(), lastLocation.getLongitude());
                }

            }
        }
	}


    /**
     * Shows the Play-services-needed alert as a side effect whenever it returns false.
     */
    public boolean checkGooglePlayAvailability(Context current_ctx)
    {

        boolean playServices=true;
        int result =	GooglePlayServicesUtil.isGooglePlayServicesAvailable(current_ctx);
        // If Google Play services is available
        if (ConnectionResult.SUCCESS != result) {

            // Google Play services was not available for some reason
            playServices=false;
            AlertManager.googlePlayNeeded(current_ctx);

        }
       return playServices;
    }
	
	public void disconnect() {
		LogUtils.LOGD("NewLocation", "Location disconnect");
		try
		{
		locationClient.disconnect();
		}
		catch(Exception e)
		{
			
		}
		stopTimer();
	}

	/**
	 * On a null location it reports locationError and disconnects, then either retries or
	 * broadcasts the fixed fallback. On success it broadcasts, delivers to the owner and
	 * disconnects.
	 */
	public Location getLastLocation() {
        LogUtils.LOGD("NewLocation", "if is connected"+locationClient.isConnected());
		if (locationClient == null)
			return null;
		try{
		if(locationClient.isConnected())
		{
		lastLocation=locationClient.getLastLocation();
		}}catch(Exception e){e.printStackTrace();}
		if (lastLocation == null ) {
			LogUtils.LOGD("NewLocation", "last location null");
			if(mv!=null)
			{
				mv.locationError();
			}
			locationClient.disconnect();

            // Retries while the count at entry is below 5. At 5 it broadcasts the fallback, and
            // owners get no receivedLastLocation call.
            if(numberAttempts++<5)
            tryReconnect();
            else
            {
                numberAttempts = 0;
                lastLocation = new Location("dummy");
                lastLocation.setLatitude(44.4393859);
                lastLocation.setLongitude(26.1214115);
                broadcastIntent();
            }

		} else {
            numberAttempts = 0;
            Log.d("location",lastLocation.getLatitude() + " dfsd "+lastLocation.getLongitude());
			broadcastIntent();

			getLocationId();
			if (!is_cl) {
				if(mv!=null)
                {
				mv.receivedLastLocation(lastLocation.getLatitude(), lastLocation.getLongitude());
                Log.d("pin","changed to true"+SessionManager.followLocation(mv));
                }
			} else {
                if (cl!=null){
				cl.receivedLastLocation(lastLocation.getLatitude(), lastLocation.getLongitude());
                }
			}
			// Success ends the session: the client disconnects and the retry timer stops.
			disconnect();
		}
				return lastLocation;

	}

	private void getLocationId() {
		
		if(mv!=null)
		{
			mv.getApplicationContext();
		}
		if(cl!=null)
		{
			cl.getApplicationContext();
		}
	}

	/**
	 * Sends lat and lng extras under GPS_HAS_LOCATION. Only the plain-Context constructor sets
	 * ctx, so other instances never broadcast.
	 */
	private void broadcastIntent() {
		Intent i=new Intent();
		
		
		if(ctx!=null)
		{
			i.setAction(GPS_HAS_LOCATION);
			i.putExtra("lat", lastLocation.getLatitude());
			i.putExtra("lng", lastLocation.getLongitude());
			
			ctx.sendBroadcast(i);
		}
	}

	private void tryReconnect() {
		
		startTimer();
		
	}

    /**
     * Clearing startedTimer also keeps an already-posted run from posting itself again.
     */
    public void stopTimer() {
		startedTimer=false;
		timerHandler.removeCallbacks(timerRunnable);
	}

	Handler timerHandler = new Handler();
	
	// Retries the connection every 3 seconds while the timer is running
	Runnable timerRunnable = new Runnable() {
		
		@Override
		public void run() {
			
			if(!startedTimer)
			{
				stopTimer();
			}
			else
			{
				
				connect();
				// Re-posts itself every 3000 ms and calls connect each time, until stopTimer
				// clears the flag.
				timerHandler.postDelayed(this, 3000);
			}
			
		}
	};
	
	/**
	 * Starts the loop only when ctx is set, the loop is not already running, Play services are
	 * present and SessionManager.followLocation allows it.
	 */
	public void startTimer() {
		
		Context crtctx=getContext();
		
		if(ctx!=null)
		{
		if(!startedTimer)
		{
			if(checkGooglePlayAvailability(crtctx) && SessionManager.followLocation(crtctx))
			{
			startedTimer=true;
	
			timerHandler.postDelayed(timerRunnable, 3000);
			}
			}
		}
		
		
	}
	
	/**
	 * Owner precedence is MeteoVodafone, then ChooseLocationActivity, then the plain Context.
	 */
	private Context getContext() {
		
		if(mv != null)
			return mv;
		if(cl != null)
			return cl;
		return ctx;
	}
}
