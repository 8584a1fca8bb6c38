/*
 * Builds an alert dialog whose view is a preview strip above three sliders, one per colour byte.
 * Each slider rewrites its byte of the shared colour field and repaints the preview. OK passes
 * that field to the listener, and Cancel passes no colour.
 */
package com.ixvoza.meteo.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Picks an opaque colour with a red, a green and a blue slider above a preview of the colour.
 */
public class ColorPickerDialog {

	public interface OnAmbilWarnaListener {
		void onCancel(ColorPickerDialog dialog);

		void onOk(ColorPickerDialog dialog, int color);
	}

	private final AlertDialog dialog;
	private int color;

	public ColorPickerDialog(Activity activity, int initialColor, final OnAmbilWarnaListener listener) {
		// Setting the alpha byte to 0xff keeps the preview opaque, and the sliders only ever
		// change the low three bytes; for example, 0x00336699 becomes 0xff336699.
		color = initialColor | 0xff000000;
		final View preview = new View(activity);
		preview.setMinimumHeight(96);
		preview.setBackgroundColor(color);

		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(preview);
		// Red, green and blue, each one byte of the colour.
		for (final int shift : new int[] { 16, 8, 0 }) {
			SeekBar bar = new SeekBar(activity);
			bar.setMax(255);
			// The progress is set before the listener is attached, so the initial value does not
			// run the change handler.
			bar.setProgress((color >> shift) & 0xff);
			bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// Clears the slider's byte and ORs in the new one. Because progress is capped
					// at 255, it never spills into a neighbouring byte; for example, green set to
					// 200 turns 0xff336699 into 0xff33c899.
					color = (color & ~(0xff << shift)) | (progress << shift);
					preview.setBackgroundColor(color);
				}

				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				public void onStopTrackingTouch(SeekBar seekBar) {
				}
			});
			layout.addView(bar);
		}

		dialog = new AlertDialog.Builder(activity)
				.setView(layout)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						listener.onOk(ColorPickerDialog.this, color);
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						listener.onCancel(ColorPickerDialog.this);
					}
				})
				.create();
	}

	public void show() {
		dialog.show();
	}
}
