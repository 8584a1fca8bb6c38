/*
 * Robolectric tests that drive ChooseLocationActivity against the test server. They type into the
 * search field through search, click the GPS button and the follow switch, and read the list and
 * hint views. One test starts from the main screen's drawer and feeds the picked result back to
 * it.
 */
package com.ixvoza.meteo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.ixvoza.meteo.utils.SessionManager;
import com.meldevo.vfweather.AppTestBase;
import com.meldevo.vfweather.MeteoVodafone;
import com.meldevo.vfweather.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/**
 * Choosing the place: search by name, nearby places by GPS and the follow switch.
 */
public class ChooseLocationTest extends AppTestBase {

	// From the drawer, a search pick is stored, returns 101, and the main screen shows that place.
	@Test
	public void drawerSearchPickShowsPickedPlace() {
		SessionManager.setLocationId(app, 1);
		MeteoVodafone main = startMainScreen();
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		// Drawer row 2 is the choose-location item, and it starts the chooser for a result with
		// request code 100.
		drawer.getAdapter().getView(2, null, drawer).performClick();
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(100, request.requestCode);
		assertEquals(ChooseLocationActivity.class.getName(), request.intent.getComponent().getClassName());

		ChooseLocationActivity choose = Robolectric.buildActivity(ChooseLocationActivity.class, request.intent).setup().get();
		ListView list = search(choose, "clu");
		waitFor("the matches", () -> list.getVisibility() == View.VISIBLE);
		// Only one place matches "clu"; clicking it stores its id 2, sets result 101 and finishes
		// the activity.
		assertEquals(1, list.getCount());
		assertEquals("Cluj-Napoca", list.getItemAtPosition(0));
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals(101, shadowOf(choose).getResultCode());
		assertTrue(choose.isFinishing());
		assertEquals(2, SessionManager.getLastSetLocationId(app));

		// The resources are patched before the result is delivered, so the redraw that follows
		// uses the device-like class loader.
		deviceClassLoader(main);
		// The result is handed back with the original intent and no data, and the main screen
		// shows the stored place once its asynchronous load ends.
		shadowOf(main).receiveResult(request.intent, 101, null);
		waitFor("the picked place", () -> text(main, R.id.location_holder).equals("Cluj-Napoca"));
	}

	// Under 3 letters the hint shows instead of the list; a term with no match shows the no-location message.
	@Test
	public void shortOrUnmatchedTermShowsHint() {
		ChooseLocationActivity choose = Robolectric.setupActivity(ChooseLocationActivity.class);
		ListView list = search(choose, "bra");
		// A three-letter term shows matches first, so the hiding checked next comes from the
		// shorter term rather than from an empty start.
		waitFor("the matches", () -> list.getVisibility() == View.VISIBLE);

		// Two letters hide the list and bring back the plain search hint.
		search(choose, "br");
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(View.VISIBLE, choose.findViewById(R.id.search_hint).getVisibility());
		assertEquals(choose.getString(R.string.search_hint), text(choose, R.id.search_hint));

		search(choose, "xyz");
		waitFor("the no-location message", () -> text(choose, R.id.search_hint).startsWith(choose.getString(R.string.no_location)));
		// An unmatched term is shown in quotes after the no-location message.
		assertEquals(choose.getString(R.string.no_location) + " \"xyz\"", text(choose, R.id.search_hint));
		assertEquals(View.GONE, list.getVisibility());
	}

	// With the server down the search shows the network message in place of the last matches.
	@Test
	public void serverDownShowsNetworkMessage() {
		ChooseLocationActivity choose = Robolectric.setupActivity(ChooseLocationActivity.class);
		ListView list = search(choose, "clu");
		waitFor("the matches", () -> list.getVisibility() == View.VISIBLE);
		// The server is stopped only after one successful search, so the network message is seen
		// replacing matches that were already shown.
		server.stop();
		search(choose, "cluj");
		waitFor("the network message", () -> text(choose, R.id.search_hint).equals(choose.getString(R.string.NET_ALERT_MSG)));
		// Once the message is seen, a new test server is started and stored in the shared field.
		server = StubServer.start();
		assertEquals(View.VISIBLE, choose.findViewById(R.id.search_hint).getVisibility());
		assertEquals(View.GONE, list.getVisibility());
	}

	// The GPS button lists the places nearest the device first.
	@Test
	public void gpsButtonListsNearestPlacesFirst() {
		installPlayServices();
		// The device is placed at 45.7, 21.3, where six places come back, with Timisoara nearest
		// and Cluj-Napoca next.
		setDeviceLocation(45.7, 21.3);
		ChooseLocationActivity choose = Robolectric.setupActivity(ChooseLocationActivity.class);
		ListView list = (ListView) choose.findViewById(R.id.search_locations_list);
		choose.findViewById(R.id.gps_button).performClick();

		waitFor("the nearby places", () -> list.getVisibility() == View.VISIBLE);
		assertEquals(6, list.getCount());
		assertEquals("Timisoara", list.getItemAtPosition(0));
		assertEquals("Cluj-Napoca", list.getItemAtPosition(1));
	}

	// The follow switch stores the flag and, on, starts GPS as on the main screen.
	@Test
	public void followSwitchStoresFlagAndLocates() {
		installPlayServices();
		setDeviceLocation(47.1, 27.5);
		ChooseLocationActivity choose = Robolectric.setupActivity(ChooseLocationActivity.class);
		ListView list = (ListView) choose.findViewById(R.id.search_locations_list);

		// The first click turns following on and stores it, and it also starts a location lookup,
		// which at 47.1, 27.5 lists Iasi first. The second click turns following off.
		choose.findViewById(R.id.switch1).performClick();
		assertTrue(SessionManager.followLocation(app));
		waitFor("the nearby places", () -> list.getVisibility() == View.VISIBLE);
		assertEquals("Iasi", list.getItemAtPosition(0));

		choose.findViewById(R.id.switch1).performClick();
		assertFalse(SessionManager.followLocation(app));
	}

	// Without the location services package the GPS button and the switch say so, and following stays off.
	@Test
	public void withoutLocationPackageGpsSaysSo() {
		// No Play services are installed here, unlike in the GPS tests, so both controls show the
		// toast, the list stays hidden and the switch stays unchecked.
		ChooseLocationActivity choose = Robolectric.setupActivity(ChooseLocationActivity.class);
		choose.findViewById(R.id.gps_button).performClick();
		assertEquals(choose.getString(R.string.play_services_needed), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, choose.findViewById(R.id.search_locations_list).getVisibility());

		choose.findViewById(R.id.switch1).performClick();
		assertFalse(((ToggleButton) choose.findViewById(R.id.switch1)).isChecked());
		assertFalse(SessionManager.followLocation(app));
	}

	/** Framework drawables load through the support library's resources as a device's system class loader finds them. */
	private static void deviceClassLoader(MeteoVodafone main) {
		// Reflection swaps the private class loader of Resources for the activity's class loader
		// and nulls its drawable inflater field.
		ReflectionHelpers.setField(Resources.class, main.getResources(), "mClassLoader", main.getClassLoader());
		ReflectionHelpers.setField(Resources.class, main.getResources(), "mDrawableInflater", null);
	}

	/**
	 * Only sets the field's text; the lookup and the list update are the activity's response to
	 * that change, and the list view is returned for the checks.
	 */
	private static ListView search(ChooseLocationActivity choose, String term) {
		((EditText) choose.findViewById(R.id.search_location)).setText(term);
		return (ListView) choose.findViewById(R.id.search_locations_list);
	}
}
