/*
 * Marked deprecated. Shows an up button and one text view filled with eight numbered articles
 * built from the fixed paragraph in dummyText.
 */
package com.ixvoza.meteo.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.MenuItem;
import android.widget.TextView;

import com.meldevo.vfweather.R;
import com.ixvoza.meteo.utils.LogUtils;

@Deprecated
public class MainScreenHelpActivity extends ActionBarActivity {

	private static final String TAG = LogUtils.makeLogTag(MainScreenHelpActivity.class);

	private String dummyText = "Lorem ipsum dolor sit amet, consectetur adipiscing elit. Duis augue enim, pretium at adipiscing aliquet, suscipit ut libero. Nam luctus ultrices elit quis ultricies. Maecenas placerat felis ac felis venenatis, in eleifend eros pharetra. Curabitur facilisis nisl sit amet mi hendrerit tincidunt. Donec auctor scelerisque consectetur. Vestibulum arcu tellus, porttitor id consequat ut, congue quis metus. Donec dictum neque in iaculis elementum. Maecenas at risus ut nisl molestie posuere sed id erat. Sed a pulvinar ante";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_activity);

		final ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setDisplayHomeAsUpEnabled(true);
		}
		TextView text = (TextView) findViewById(R.id.details_text);
		String textString = "<br>";
		// i runs from 1 to 8, so after one leading line break the text gets eight blocks, each a
		// bold label such as Art. 1. followed by the paragraph and two line breaks. Html.fromHtml
		// turns the tags into bold text and line breaks.
		for(int i = 1; i < 9; i++){
			textString += "<b>Art. "+i+". </b>";
			textString += dummyText;
			textString += "<br><br>";
		}
		text.setText(Html.fromHtml(textString));
	}

	/**
	 * The up button acts like back and then finishes the activity. Other items go to the
	 * superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retval = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			finish();
			retval = true;
			break;
		default:
			retval = super.onOptionsItemSelected(item);
		}
		return retval;

	}

}
