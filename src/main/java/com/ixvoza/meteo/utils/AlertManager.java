/*
 * Static helpers for the app's notices: an info box guarded by a shared flag so that only one
 * shows at a time, a location-off dialog that links to the system settings, and a long toast when
 * Play services are missing.
 */
package com.ixvoza.meteo.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Toast;

import com.ixvoza.meteo.ui.InfoBoxDialog;
import com.meldevo.vfweather.R;

/**
 * The app's dialogs and notices: the info box, location turned off, Play services missing.
 */
public class AlertManager {

	/**
	 * True while an info box shows; InfoBoxDialog clears it when it closes.
	 */
	public static boolean infoBoxVisible = false;

	public static void showInfoBox(Activity activity, String infoText) {
		// A call made while a box is up is dropped, not queued.
		if (infoBoxVisible) {
			return;
		}
		infoBoxVisible = true;
		new InfoBoxDialog(activity, infoText).show();
	}

	/**
	 * Tells that location is off and offers the system's location settings.
	 */
	public static void enableAccessLocation(final Context ctx) {
		// The context must be able to show a dialog, since the builder shows it directly, and the
		// settings screen is started from that same context.
		new AlertDialog.Builder(ctx)
				.setTitle(R.string.location_off_title)
				.setMessage(R.string.location_off_message)
				.setPositiveButton(R.string.location_settings, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						ctx.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				})
				.setNegativeButton(R.string.CANCEL, null)
				.show();
	}

	/**
	 * A toast, since the widget's services ask too and have no window for a dialog.
	 */
	public static void googlePlayNeeded(Context ctx) {
		Toast.makeText(ctx, R.string.play_services_needed, Toast.LENGTH_LONG).show();
	}
}
