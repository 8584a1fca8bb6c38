/*
 * Maps icon numbers 1 to 24 to the drawables icon01 to icon24. The map is static and built by the
 * constructor, and getImage builds it on first use, so callers never need to create an instance.
 */
package com.ixvoza.meteo.ui;

import com.meldevo.vfweather.R;

import java.util.HashMap;

public class ImageSelector {

	public static HashMap<Integer, Integer> imageDrawable;
	
	/**
	 * Each construction replaces the shared map with a new one holding the same 24 entries.
	 */
	public ImageSelector(){
		imageDrawable = new HashMap<Integer, Integer>();
		
		imageDrawable.put(1, R.drawable.icon01);
		imageDrawable.put(2, R.drawable.icon02);
		imageDrawable.put(3, R.drawable.icon03);
		imageDrawable.put(4, R.drawable.icon04);
		imageDrawable.put(5, R.drawable.icon05);
		imageDrawable.put(6, R.drawable.icon06);
		imageDrawable.put(7, R.drawable.icon07);
		imageDrawable.put(8, R.drawable.icon08);
		imageDrawable.put(9, R.drawable.icon09);
		imageDrawable.put(10, R.drawable.icon10);
		imageDrawable.put(11, R.drawable.icon11);
		imageDrawable.put(12, R.drawable.icon12);
		imageDrawable.put(13, R.drawable.icon13);
		imageDrawable.put(14, R.drawable.icon14);
		imageDrawable.put(15, R.drawable.icon15);
		imageDrawable.put(16, R.drawable.icon16);
		imageDrawable.put(17, R.drawable.icon17);
		imageDrawable.put(18, R.drawable.icon18);
		imageDrawable.put(19, R.drawable.icon19);
		imageDrawable.put(20, R.drawable.icon20);
		imageDrawable.put(21, R.drawable.icon21);
		imageDrawable.put(22, R.drawable.icon22);
		imageDrawable.put(23, R.drawable.icon23);
		imageDrawable.put(24, R.drawable.icon24);
	}
	
	/**
	 * position must be a key from 1 to 24. For any other value, get returns null, and unboxing
	 * that to int throws NullPointerException.
	 */
	public static int getImage(int position){
		if(imageDrawable == null){
			new ImageSelector();
		}
		return imageDrawable.get(position);
	}
	

}
