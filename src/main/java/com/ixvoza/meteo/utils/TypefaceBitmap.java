/*
 * Measures the text with a paint that carries the asset font, makes a bitmap exactly that wide and
 * as tall as the font's ascent plus descent, and draws the text onto it.
 */
package com.ixvoza.meteo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * Draws text in the app's temperature font into a bitmap, for the widget where RemoteViews cannot
 * set a typeface.
 */
public class TypefaceBitmap {
	private static final String FONT = "Movavi.ttf";

	/**
	 * Returns null for empty text or when the font cannot be read. The size is in sp.
	 */
	public static Bitmap generateBmpTextView(Context context, String text, int size, int color) {
		if (text == null || text.length() == 0) {
			return null;
		}
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		try {
			paint.setTypeface(Typeface.createFromAsset(context.getAssets(), FONT));
		} catch (RuntimeException e) {
			return null;
		}
		// Converts sp to pixels; for example, 20 sp at a scaled density of 2 gives a 40-pixel text
		// size.
		paint.setTextSize(size * context.getResources().getDisplayMetrics().scaledDensity);
		paint.setColor(color);
		Paint.FontMetrics metrics = paint.getFontMetrics();
		// Each side is at least 1 pixel, since a bitmap cannot have a zero size.
		int width = Math.max(1, (int) Math.ceil(paint.measureText(text)));
		int height = Math.max(1, (int) Math.ceil(metrics.descent - metrics.ascent));
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// The baseline sits at minus the ascent so that the top of the ascent meets the top of the
		// bitmap. With an ascent of -30 and a descent of 8, the bitmap is 38 pixels high and the
		// baseline is at 30.
		new Canvas(bitmap).drawText(text, 0, -metrics.ascent, paint);
		return bitmap;
	}
}
