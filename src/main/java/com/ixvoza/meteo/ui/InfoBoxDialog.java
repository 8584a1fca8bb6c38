/*
 * A dialog without a title that shows one text. Tapping the text cancels the dialog, and every
 * cancel sets AlertManager.infoBoxVisible to false.
 */
package com.ixvoza.meteo.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.meldevo.vfweather.R;
import com.ixvoza.meteo.utils.AlertManager;

public class InfoBoxDialog extends Dialog {

	public InfoBoxDialog(Activity act, String infoText) {
		super(act);
		
		// Must come before setContentView, because window features cannot be requested after the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.simple_info_box);
		
		setUpUI(infoText);
	}

	private void setUpUI(final String infoText) {
		TextView tv = (TextView) findViewById(R.id.infotext);
		tv.setText(infoText);
		tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancel();
			}
		});
	}
	
	@Override
	public void cancel() {
		super.cancel();
		AlertManager.infoBoxVisible = false;
	}
}
