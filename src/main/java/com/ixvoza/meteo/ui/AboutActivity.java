/*
 * Shows the about screen: it joins the article texts from StringsManager into one HTML string,
 * puts a bold "Art. n." label before each one and renders the result in a TextView. The action
 * bar's up arrow closes the screen.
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
import com.ixvoza.meteo.utils.StringsManager;

public class AboutActivity extends ActionBarActivity {

	private static final String TAG = LogUtils.makeLogTag(AboutActivity.class);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_activity);
		final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.settings_item_about);      
        }

        TextView text =  (TextView) findViewById(R.id.details_text);
        
        // Starting with a line break leaves space above the first article.
        String textString = "<br>";
        String[] about = StringsManager.getAboutDetails(this);

        // One article per paragraph, numbered from 1
        for(int i = 1;i<= about.length;i++){
            // The counter starts at 1 so it can be used as the label, which is why the text is
            // read from about[i - 1]. For example, three entries give "Art. 1." through "Art. 3.".
            textString +="<b>Art. "+i+". </b>";
            textString += about[i - 1];
            textString +="<br><br>";
        }
        
        // Html.fromHtml turns the <b> and <br> tags into styled, multi-line text.
        text.setText(Html.fromHtml(textString));
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
        switch (item.getItemId()) {
        case android.R.id.home:
            // The up arrow acts like the back key, and finish() then makes sure the activity
            // closes.
            onBackPressed();
            finish();
            result= true;
            break;
        default:
        	result =super.onOptionsItemSelected(item);
            break;
        }
        return result;
    }
}
