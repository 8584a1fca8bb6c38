/*
 * Reuses the legend adapter with an array of nulls as long as the values, so every row gets an
 * empty detail.
 */
package com.ixvoza.meteo.ui;

import android.content.Context;

/**
 * Numbered legend rows with a header only: the legend adapter with empty details.
 */
public class HelpAppLegendAdapter extends HelpLegendAdapter {

	public HelpAppLegendAdapter(Context context, String[] values) {
		super(context, values, new String[values.length]);
	}
}
