// Stand-in for Google Play services (not served by any registry here): the members the app calls.
package com.google.android.gms.location;

/**
 * What a location client is asked for. The app builds one but never hands it to its client, so
 * the values are not kept.
 */
public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }

    public LocationRequest setInterval(long millis) {
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }
}
