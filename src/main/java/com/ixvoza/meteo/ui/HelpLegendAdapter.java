/*
 * Turns two parallel string arrays into numbered legend rows: header_data[i] fills the row header,
 * data[i] fills the details, and the index shows i + 1, so row 0 reads 1. The row count comes from
 * data, so the header array must be at least as long.
 */
package com.ixvoza.meteo.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meldevo.vfweather.R;

public class HelpLegendAdapter extends BaseAdapter {

	public HelpLegendAdapter(Context context, String[] header, String[] data) {
		this.context = context;
		this.data = data;
		this.header_data = header;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	Context context;
	String[] data;
	String[] header_data;
	/**
	 * Comes from the context this adapter was made with.
	 */
	private LayoutInflater inflater = null;

	@Override
	public int getCount() {
		return data.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the details text, not the header.
		return data[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// A recycled row is reused as it is, and every field is reset below so no old text
		// remains.
		if (vi == null)
			vi = inflater.inflate(R.layout.legend_row, null);
		TextView header = (TextView) vi.findViewById(R.id.legend_row_header);
		header.setText(header_data[position]);

		TextView text = (TextView) vi.findViewById(R.id.legend_row_details);
		text.setText(data[position]);

		TextView index = (TextView) vi.findViewById(R.id.legend_row_id);
		index.setText("" + (position + 1));
		index.setBackgroundResource(R.drawable.legend_orange_bgd);

		return vi;
	}

}
