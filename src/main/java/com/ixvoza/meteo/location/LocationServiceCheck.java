/*
 * Checks whether the system setting that lists allowed location providers names GPS or network,
 * and shows an alert asking to enable location access when it names neither.
 */
package com.ixvoza.meteo.location;

import android.content.Context;
import android.provider.Settings;

import com.ixvoza.meteo.utils.AlertManager;
import com.ixvoza.meteo.utils.LogUtils;

public class LocationServiceCheck {


    public static final String TAG = "LocationServiceCheck" ;

    public static boolean verifyAccesLocationEnabled(Context ctx) {
        boolean proceed=true;
        LogUtils.LOGD(TAG,"verifyAccesLocationEnabled");
        //verify accessable location settings
        String provider = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        // The check passes if either provider name appears; only when both are missing is the
        // alert shown and false returned.
        if(!provider.contains("gps") && !provider.contains("network")){
            LogUtils.LOGD(TAG,"verifyAccesLocationEnabled!gps"+" "+" !network");
            proceed=false;
            AlertManager.enableAccessLocation(ctx);
        }
        return proceed;
    }


}
