/*
 * Responds to connectivity broadcasts. When an active network is connected or connecting, it asks
 * the host object to fetch weather details, request an ad and mark the connection as re-enabled,
 * in that order. The no-argument constructor leaves the host null, and a receiver without a host
 * only logs.
 */
package com.ixvoza.meteo.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.meldevo.vfweather.MeteoVodafone;
import com.ixvoza.meteo.utils.LogUtils;

public class NetworkStateReceiver extends BroadcastReceiver {
	private MeteoVodafone _context;
	public static String TAG = "NetworkStateReceiver";

	public NetworkStateReceiver() {

	}

    public NetworkStateReceiver(MeteoVodafone ctx) {
        _context = ctx;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.LOGD(TAG, "Network connectivity change");
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, so null is treated as
        // disconnected.
        if (ni != null && ni.isConnectedOrConnecting()) {
            LogUtils.LOGD(TAG, "Network " + ni.getTypeName() + " connected");
            if(_context != null) {
                _context.getMeteoDetails();
                _context.requestAdd();
                _context.connectionReenabled();
            } else {
            	Log.i(TAG, "null context");
            }
        } else if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, Boolean.FALSE)) {
            Log.d(TAG, "There's no network connectivity");
        }
    }

}
