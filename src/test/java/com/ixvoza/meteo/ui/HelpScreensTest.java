/*
 * Robolectric tests for the help activity opened from the main screen's drawer and for the two
 * article activities. The page helper selects an action-bar tab, idles the main looper and reads
 * the view of the fragment the pager registered for that position. The tests then either compare a
 * page's text with its rendered HTML resource, through pageText, or tap a legend row and wait for
 * the page image to change, through tapSwapsPicture.
 */
package com.ixvoza.meteo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.meldevo.vfweather.AppTestBase;
import com.meldevo.vfweather.MeteoVodafone;
import com.meldevo.vfweather.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The help screen opened from the drawer, and the two article screens.
 */
public class HelpScreensTest extends AppTestBase {

	/**
	 * The tab must move the pager to the same item. The idle lets the pager's fragment transaction
	 * run before the lookup. The lookup depends on the tag the fragment pager adapter gives each
	 * page, built from the switcher prefix, the pager id and the position.
	 */
	private static View page(HelpActivity help, int position) {
		help.getSupportActionBar().getTabAt(position).select();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(position, help.mViewPager.getCurrentItem());
		return help.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
	}

	/**
	 * Checks the legend's row count, taps one row, waits until the image holds a different bitmap
	 * drawable, and then compares its pixels with the decoded resource. Keeping the drawable from
	 * before the tap means a picture that already matched cannot pass at once. For example, row 9
	 * of 10 on page 0 must end up showing verde_10.
	 */
	private static void tapSwapsPicture(View page, int imageId, int rows, int row, int picture) {
		ListView legend = (ListView) page.findViewById(R.id.list_legend);
		ImageView image = (ImageView) page.findViewById(imageId);
		assertEquals(rows, legend.getAdapter().getCount());
		Drawable before = image.getDrawable();
		shadowOf(legend).performItemClick(row);
		waitFor("the picture", () -> image.getDrawable() instanceof BitmapDrawable && image.getDrawable() != before);
		assertTrue(((BitmapDrawable) image.getDrawable()).getBitmap()
				.sameAs(BitmapFactory.decodeResource(page.getResources(), picture)));
	}

	private static String pageText(View page) {
		return ((TextView) page.findViewById(R.id.text1)).getText().toString();
	}

	// Help: four tabs, legends that swap their picture, and the two help texts.
	@Test
	public void helpShowsFourTabsLegendsAndTexts() {
		MeteoVodafone main = startMainScreen();
		// Position 7 of the drawer adapter is the entry asserted below to start the help activity.
		main.mDrawerList.getAdapter().getView(7, null, main.mDrawerList).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), started.getComponent().getClassName());
		// Robolectric records started intents but does not launch them, so the recorded intent is
		// replayed into a new controller.
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, started).setup().get();

		ActionBar bar = help.getSupportActionBar();
		assertEquals(4, bar.getNavigationItemCount());
		int[] titles = { R.string.main_screen_header, R.string.settings_header, R.string.choose_location_header, R.string.widget_help };
		for (int i = 0; i < 4; i++) {
			assertEquals(help.getString(titles[i]), bar.getTabAt(i).getText());
		}
		tapSwapsPicture(page(help, 0), R.id.helpapp_image_0, 10, 9, R.drawable.verde_10);
		// Help texts are HTML resources, so the expected value is the text rendered from that HTML
		// with its markup dropped.
		assertEquals(Html.fromHtml(help.getString(R.string.settings_help)).toString(), pageText(page(help, 1)));
		assertEquals(Html.fromHtml(help.getString(R.string.location_help)).toString(), pageText(page(help, 2)));
		tapSwapsPicture(page(help, 3), R.id.helpwidget_image_0, 4, 2, R.drawable.widget_3);
	}

	// Help rebuilt by the system, as on rotation, shows each page's own content again.
	@Test
	public void recreatedHelpKeepsItsPages() {
		// Recreate destroys and rebuilds the activity with its saved state, so the pager's
		// fragments come back restored. Page 1 must still show the settings text and not another
		// page's text.
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().recreate().get();
		assertEquals(Html.fromHtml(help.getString(R.string.settings_help)).toString(), pageText(page(help, 1)));
	}

	// The main screen and settings help screens show their eight articles.
	@Test
	public void articleScreensShowEightArticles() {
		// Both article screens use the same text view id, so one loop checks each screen: articles
		// 1 to 8 must appear and article 9 must not.
		for (Class<? extends Activity> screen : new Class[] { MainScreenHelpActivity.class, SettingsHelpActivity.class }) {
			String details = text(Robolectric.setupActivity(screen), R.id.details_text);
			for (int i = 1; i <= 8; i++) {
				assertTrue(screen.getSimpleName() + " Art. " + i, details.contains("Art. " + i + ". Lorem ipsum"));
			}
			assertFalse(details.contains("Art. 9."));
		}
	}
}
