// Stand-in for Google Play services (not served by any registry here): the members the app calls.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Connects on the main looper when Play services are installed and reads the last location from
 * the platform's location providers.
 */
public class LocationClient implements GooglePlayServicesClient {
    private final Context context;
    private final ConnectionCallbacks connectionCallbacks;
    private final OnConnectionFailedListener failedListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connected;

    public LocationClient(Context context, ConnectionCallbacks connectionCallbacks,
            OnConnectionFailedListener failedListener) {
        this.context = context;
        this.connectionCallbacks = connectionCallbacks;
        this.failedListener = failedListener;
    }

    @Override
    public void connect() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Only the installed package decides here, answered on the main looper; the real
                // client binds to the Play services process and can fail for other reasons.
                int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
                if (result == ConnectionResult.SUCCESS) {
                    connected = true;
                    connectionCallbacks.onConnected(null);
                } else {
                    failedListener.onConnectionFailed(new ConnectionResult(result));
                }
            }
        });
    }

    @Override
    public void disconnect() {
        connected = false;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    /**
     * The newest last-known fix of the enabled providers, or null when there is none or the
     * location permission is missing.
     */
    public Location getLastLocation() {
        if (!connected) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            // The real client returns the fused provider's own last fix instead of scanning the
            // platform providers.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return best;
    }
}
