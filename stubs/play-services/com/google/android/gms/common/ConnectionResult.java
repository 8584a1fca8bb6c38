// Stand-in for Google Play services (not served by any registry here): the members the app calls.
package com.google.android.gms.common;

/**
 * The outcome of a connection to Play services.
 */
public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
