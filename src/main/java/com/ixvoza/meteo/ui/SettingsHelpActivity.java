/*
 * Shows a help screen whose body is eight numbered articles, built as HTML from one fixed
 * placeholder paragraph and rendered into a TextView. The action bar's up arrow closes the screen.
 */
package com.ixvoza.meteo.ui;

import static com.ixvoza.meteo.utils.LogUtils.makeLogTag;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.MenuItem;
import android.widget.TextView;

import com.meldevo.vfweather.R;

public class SettingsHelpActivity extends ActionBarActivity {
   private static final String TAG = makeLogTag(SettingsHelpActivity.class);

   /**
    * Repeated as the body of every article.
    */
   private String dummyText = "Lorem ipsum dolor sit amet, consectetur adipiscing elit. Duis augue enim, pretium at adipiscing aliquet, suscipit ut libero. Nam luctus ultrices elit quis ultricies. Maecenas placerat felis ac felis venenatis, in eleifend eros pharetra. Curabitur facilisis nisl sit amet mi hendrerit tincidunt. Donec auctor scelerisque consectetur. Vestibulum arcu tellus, porttitor id consequat ut, congue quis metus. Donec dictum neque in iaculis elementum. Maecenas at risus ut nisl molestie posuere sed id erat. Sed a pulvinar ante";

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.about_activity);

      // set the actionbar
      ActionBar ab = getSupportActionBar();
      // getSupportActionBar returns null when the theme provides no action bar, so the up arrow is
      // enabled only when one exists.
      if (ab != null) {
         ab.setDisplayHomeAsUpEnabled(true);
      }

      // put text inside View
      TextView text = (TextView) this.findViewById(R.id.details_text);

      String textString = "<br>";
      // The bounds 1 and 8 produce the headers "Art. 1." through "Art. 8.". Each is bold and
      // followed by the paragraph and two line breaks, and Html.fromHtml turns these tags into
      // styled text.
      for (int i = 1; i < 9; i++) {
         textString += "<b>Art. " + i + ". </b>";
         textString += dummyText;
         textString += "<br><br>";
      }

      text.setText(Html.fromHtml(textString));
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      boolean result;
      switch (item.getItemId()) {
         // The up arrow arrives as android.R.id.home; returning true marks it handled, and every
         // other item goes to the superclass.
         case android.R.id.home:
            onBackPressed();
            finish();
            result = true;
            break;
         default:
            result = super.onOptionsItemSelected(item);
            break;
      }
      return result;
   }
}
