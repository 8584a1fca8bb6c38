/*
 * Sends one usage report each time the task executes. doInBackground passes the first string
 * argument as a section tag to sendPostMessage, which posts a form to a fixed statistics endpoint.
 * The form holds the app name, version name, package id, platform, OS release, device name and a
 * UUID derived from device identifiers. Protocol and IO failures are swallowed without logging,
 * and a missing package info is only printed.
 */
package com.ixvoza.meteo.server;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.ixvoza.meteo.utils.LogUtils;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class TrackingManager extends AsyncTask <String, Void, Void>{
	
	Context context;
	private final String TAG = "TrackingManager";
	public TrackingManager(Context _context) {
		context  = _context;
	}
	public final String mstats_url = "http://www.mstats.ro/hits_app.php";

	public void sendPostMessage(Context context, String application_tag) {


		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(mstats_url);

		try {

			// The capacity of 2 is only a starting size; eight pairs are added.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

			// Each value is URL-encoded and "+" is replaced by "%20", so spaces become %20.
			// UrlEncodedFormEntity then encodes the already encoded text once more.
			nameValuePairs.add(new BasicNameValuePair("app_name",
					URLEncoder.encode("Vf Meteo").replace("+", "%20")));

			String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			nameValuePairs.add(new BasicNameValuePair("app_ver",
					URLEncoder.encode(versionName).replace("+", "%20")));
			nameValuePairs.add(new BasicNameValuePair("app_id",
					"com.meldevo.vfweather"));
			nameValuePairs.add(new BasicNameValuePair("platform",
					"android"));
			nameValuePairs.add(new BasicNameValuePair("version",
					URLEncoder.encode(Build.VERSION.RELEASE).replace("+", "%20")));
			nameValuePairs.add(new BasicNameValuePair("model",
					URLEncoder.encode(getDeviceName()).replace("+", "%20")));
			nameValuePairs.add(new BasicNameValuePair("id",
					URLEncoder.encode(getDeviceUDID(context)).replace("+", "%20")));
			nameValuePairs.add(new BasicNameValuePair("section",
					URLEncoder.encode(application_tag).replace("+", "%20")));
			
			

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			LogUtils.LOGD(TAG, nameValuePairs.toString());
			
			// The response is ignored. The call blocks, so it runs from doInBackground on a worker
			// thread.
			httpclient.execute(httppost);
		} catch (ClientProtocolException e) {
		} catch (IOException e) {

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
    /**
     * ANDROID_ID's hash fills the high 64 bits of the UUID. The low 64 bits hold the device-id
     * hash shifted into the top 32 bits, ORed with the SIM-serial hash. Prefixing "" turns a null
     * value into "null", so hashCode is never called on null. The 0xffffffffL mask keeps a
     * negative hash from sign-extending: a hash of -1 becomes 0x00000000ffffffff, not all ones.
     */
    private String getDeviceUDID(Context context) {

        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        final String tmDevice, tmSerial, androidId;

        tmDevice = "" + tm.getDeviceId();
        tmSerial = "" + tm.getSimSerialNumber();
        androidId = "" + Settings.Secure.getString(
                context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        UUID deviceUuid = new UUID(androidId.hashCode(),
                ((long)tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
        return deviceUuid.toString();

    }
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;

        String model = Build.MODEL;
        // Avoids repeating the maker when the model already begins with it. Manufacturer "maker"
        // with model "maker Z1" gives "Maker Z1", and with model "Z1" it gives "Maker Z1" too.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);

        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

	
    /**
     * Null or empty input gives "". Otherwise only the first character is uppercased, e.g. "phone"
     * gives "Phone", and a string already starting uppercase is returned unchanged.
     */
    public static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }
	@Override
	protected Void doInBackground(String... application_tag) {
		sendPostMessage(context,application_tag[0]);
		return null;
	}
    

}
