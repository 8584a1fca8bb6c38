/*
 * Robolectric tests that start the main screen through AppTestBase and drive its drawer by
 * building rows from the list's adapter and clicking them. They check the ten header and item
 * rows, the language switch made through the drawer's dialog and what that switch redraws, and the
 * about screen's numbered articles. They also check the share chooser's per-app targets, which are
 * built from resolve infos registered for plain-text sends.
 */
package com.ixvoza.meteo.navigationdrawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.ixvoza.meteo.ui.AboutActivity;
import com.ixvoza.meteo.ui.VolleySingleton;
import com.ixvoza.meteo.utils.SessionManager;
import com.ixvoza.meteo.utils.StringsManager;
import com.meldevo.vfweather.AppTestBase;
import com.meldevo.vfweather.MeteoVodafone;
import com.meldevo.vfweather.R;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The main screen's drawer: its rows, and the language, about and share items.
 */
public class DrawerTest extends AppTestBase {
	/**
	 * The share texts are expected to consist of this link or to end with it.
	 */
	private static final String LINK = "http://www.weather-share.example/share-weather-app";

	private static View row(MeteoVodafone main, int position) {
		// Each call inflates a new row with no view to recycle, so clicks and reads act on a fresh
		// view rather than one already in the list.
		return main.mDrawerList.getAdapter().getView(position, null, main.mDrawerList);
	}

	private static String rowText(MeteoVodafone main, int position, int id) {
		return ((TextView) row(main, position).findViewById(id)).getText().toString();
	}

	private static AlertDialog openLanguageDialog(MeteoVodafone main) {
		// Row 4 is the language item, following the order checked in the first test.
		row(main, 4).performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	// The drawer lists its headers and its items with their icons.
	@Test
	public void drawerListsHeadersAndItemsWithIcons() {
		MeteoVodafone main = startMainScreen();
		assertEquals(10, main.mDrawerList.getAdapter().getCount());
		// The three arrays line up by position: a row with a header title has a null item name and
		// icon 0, and an item row is the other way round; there are 10 rows in all.
		String[] headers = { "", "LOCATIE", null, "LIMBA", null, "INFORMATII", null, null, "RECOMANDA", null };
		String[] items = { null, null, "Alege locatia", null, "Alege limba", null, "Termeni si conditii", "Ajutor", null, "Share" };
		int[] icons = { 0, 0, R.drawable.ic_action_edit, 0, R.drawable.ic_action_web_site, 0, R.drawable.ic_action_about,
				R.drawable.ic_action_help, 0, R.drawable.ic_action_share };
		for (int i = 0; i < 10; i++) {
			View row = row(main, i);
			boolean header = headers[i] != null;
			assertEquals(header ? View.VISIBLE : View.INVISIBLE, row.findViewById(R.id.headerLayout).getVisibility());
			assertEquals(header ? View.INVISIBLE : View.VISIBLE, row.findViewById(R.id.itemLayout).getVisibility());
			if (header) {
				assertEquals(headers[i], rowText(main, i, R.id.drawerTitle));
			} else {
				assertEquals(items[i], rowText(main, i, R.id.drawer_itemName));
				// Drawables are compared by constant state, since each lookup returns a new
				// instance of the same image.
				assertEquals(main.getResources().getDrawable(icons[i]).getConstantState(),
						((ImageView) row.findViewById(R.id.drawer_icon)).getDrawable().getConstantState());
			}
		}
		// The first row keeps its header line hidden.
		assertEquals(View.INVISIBLE, row(main, 0).findViewById(R.id.line_header).getVisibility());
	}

	// Language: picking English stores it and redraws drawer, screen and weather request in English.
	@Test
	public void languageDialogSwitchesAppToEnglish() throws Exception {
		MeteoVodafone main = startMainScreen();
		assertTrue(text(main, R.id.today_act_date).startsWith("Actualizat la "));
		// The queue is private, so reflection reaches it in order to record the URL of every
		// request that finishes. The copy-on-write list tolerates entries being added while the
		// test reads it.
		Field queue = VolleySingleton.class.getDeclaredField("mRequestQueue");
		queue.setAccessible(true);
		List<String> asked = new CopyOnWriteArrayList<>();
		((RequestQueue) queue.get(VolleySingleton.getInstance(app))).addRequestFinishedListener(r -> asked.add(r.getUrl()));

		AlertDialog dialog = openLanguageDialog(main);
		ListView choices = dialog.getListView();
		assertEquals("English", choices.getAdapter().getItem(0));
		assertEquals("Romana", choices.getAdapter().getItem(1));
		// Romanian, at position 1, is checked as the stored language before the click.
		assertEquals(1, choices.getCheckedItemPosition());
		shadowOf(choices).performItemClick(0);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work the OK button posted before the assertions read the
		// result.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("en", SessionManager.getLanguage(app));
		// The weather is fetched again asynchronously, so the test waits for the English update
		// label before it checks the request URL, the pressure header, tomorrow's day name and the
		// drawer rows.
		waitFor("the weather in English", () -> text(main, R.id.today_act_date).startsWith("Updated at "));
		assertTrue(asked.stream().anyMatch(url -> url.contains("&loc=1&lang=en")));
		assertEquals("Pressure", text(main, R.id.pressure_header));
		assertEquals(LocalDate.now().plusDays(1).getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH),
				text(main, R.id.day_1));
		assertEquals("LOCATION", rowText(main, 1, R.id.drawerTitle));
		assertEquals("Choose location", rowText(main, 2, R.id.drawer_itemName));
	}

	// Language: OK on the stored language leaves the language and the locale flag as they were.
	@Test
	public void languageDialogOkOnStoredLanguageChangesNothing() {
		MeteoVodafone main = startMainScreen();
		ListAdapter drawer = main.mDrawerList.getAdapter();
		AlertDialog dialog = openLanguageDialog(main);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(SessionManager.getLanguage(app).equalsIgnoreCase("ro"));
		assertFalse(StringsManager.localeHasChanged);
		// Getting the same adapter object back proves that the drawer was not rebuilt.
		assertSame(drawer, main.mDrawerList.getAdapter());
		assertEquals("Alege locatia", rowText(main, 2, R.id.drawer_itemName));
	}

	// About opens the articles in the session language.
	@Test
	public void aboutShowsArticlesInSessionLanguage() {
		MeteoVodafone main = startMainScreen();
		// Row 6 is the terms item; its click only records the intent, which the test then uses to
		// build the about activity itself.
		row(main, 6).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), started.getComponent().getClassName());

		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, started).setup().get();
		// Whitespace is collapsed in both the shown text and each article, so line breaks do not
		// affect the match; article i must appear numbered i + 1.
		String details = text(about, R.id.details_text).replaceAll("\\s+", " ");
		assertTrue(details.contains("Art. 1. Aplicatia "));
		String[] articles = StringsManager.getAboutDetails(about);
		for (int i = 0; i < articles.length; i++) {
			assertTrue(details.contains("Art. " + (i + 1) + ". " + articles[i].trim().replaceAll("\\s+", " ")));
		}
	}

	/**
	 * Builds a minimal resolve info with only a package name and an activity class set.
	 */
	private static ResolveInfo sharer(String packageName, String className) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = className;
		return info;
	}

	// Share with only this app and excluded apps to share with opens nothing.
	@Test
	public void shareWithoutAllowedAppOpensNothing() {
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
		// Only the app itself and an excluded package answer plain-text sends, so no chooser is
		// started.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(send, sharer(app.getPackageName(), "com.meldevo.vfweather.Share"));
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(send, sharer("com.pinterest", "com.pinterest.Pin"));
		MeteoVodafone main = startMainScreen();
		row(main, 9).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	// Share opens a chooser with one target per allowed app, each with its texts.
	@Test
	public void shareOffersOneTargetPerAppWithItsTexts() {
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
		// Seven activities are registered. The app itself and the downloader package are expected
		// to be dropped, and the mail package has two activities that must yield a single target.
		for (String[] activity : new String[][] { { app.getPackageName(), "com.meldevo.vfweather.Share" },
				{ "apk.downloader", "apk.downloader.Send" }, { "org.example.mail", "org.example.mail.Compose" },
				{ "org.example.mail", "org.example.mail.Draft" }, { "com.whatsapp", "com.whatsapp.ContactPicker" },
				{ "com.facebook.katana", "com.facebook.katana.Share" }, { "com.twitter.android", "com.twitter.android.Post" } }) {
			shadowOf(app.getPackageManager()).addResolveInfoForIntent(send, sharer(activity[0], activity[1]));
		}
		MeteoVodafone main = startMainScreen();
		row(main, 9).performClick();

		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		List<Intent> targets = new ArrayList<>();
		// The chooser's main intent and its initial intents together make up the target list.
		targets.add(chooser.getParcelableExtra(Intent.EXTRA_INTENT));
		for (Parcelable target : chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)) {
			targets.add((Intent) target);
		}
		Map<String, Intent> byPackage = new HashMap<>();
		for (Intent target : targets) {
			assertEquals(Intent.ACTION_SEND, target.getAction());
			// A target names its app by package or, failing that, by component. If put returns a
			// non-null value, a package appeared twice.
			String pkg = target.getPackage() != null ? target.getPackage() : target.getComponent().getPackageName();
			assertNull(pkg + " twice", byPackage.put(pkg, target));
		}
		assertEquals(Set.of("org.example.mail", "com.whatsapp", "com.facebook.katana", "com.twitter.android"), byPackage.keySet());

		Intent mail = byPackage.get("org.example.mail");
		assertEquals(main.getString(R.string.email_recommend_subj), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The mail target gets the subject, a title, and a text that begins with the mail message
		// and ends with the link.
		assertEquals(main.getString(R.string.facebook_post_message), mail.getStringExtra(Intent.EXTRA_TITLE));
		String mailText = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		assertTrue(mailText.startsWith(main.getString(R.string.email_recommend_text)) && mailText.endsWith(LINK));
		assertEquals(main.getString(R.string.sms_recommend_text), byPackage.get("com.whatsapp").getStringExtra(Intent.EXTRA_TEXT));
		Intent wall = byPackage.get("com.facebook.katana");
		assertEquals(LINK, wall.getStringExtra(Intent.EXTRA_TEXT));
		// The wall target carries only the link, with no subject and no title.
		assertFalse(wall.hasExtra(Intent.EXTRA_SUBJECT) || wall.hasExtra(Intent.EXTRA_TITLE));
		Intent post = byPackage.get("com.twitter.android");
		// The post target keeps an explicit component that points at the registered activity.
		assertEquals("com.twitter.android.Post", post.getComponent().getClassName());
		assertEquals(LINK, post.getStringExtra(Intent.EXTRA_TEXT));
	}
}
