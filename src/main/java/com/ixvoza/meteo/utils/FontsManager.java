/*
 * Loads three typefaces from the app's assets into static fields that other code reads; they stay
 * null until a FontsManager is constructed, and each construction reloads all three.
 */
package com.ixvoza.meteo.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

public class FontsManager {
	public static Typeface type_vodafone;
	public static Typeface type_temperature;
	public static Typeface type_vodafone_bg;
	
	
	public FontsManager(Context context) {
		final AssetManager assetManager = context.getAssets();
		final String font = "VodafoneRg.ttf"; 
		final String font_temperature = "Movavi.ttf"; 
		final String font_vodafone_bg = "VodafoneRgBd.ttf"; 
		type_vodafone = Typeface.createFromAsset(assetManager, font);
		type_temperature = Typeface.createFromAsset(assetManager, font_temperature);
		type_vodafone_bg = Typeface.createFromAsset(assetManager, font_vodafone_bg);
 
	}
}
