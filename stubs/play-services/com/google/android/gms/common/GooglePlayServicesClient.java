// Stand-in for Google Play services (not served by any registry here): the members the app calls.
package com.google.android.gms.common;

import android.os.Bundle;

/**
 * A client of Play services and the callbacks of its connection.
 */
public interface GooglePlayServicesClient {

    interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onDisconnected();
    }

    interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    void connect();

    void disconnect();

    boolean isConnected();
}
