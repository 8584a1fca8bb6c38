/*
 * Base class for the app's Robolectric tests. One stub server runs for each test class. Before
 * each test, the installed package is given a signature and all its requested permissions, and the
 * static state the app's classes cache is reset, either by direct assignment or by reflection.
 * Subclasses then use waitFor to pump the main looper until asynchronous work shows up,
 * startMainScreen to reach a loaded main screen, and helpers that install Play services, set a GPS
 * position, ask the server directly and read text views.
 */
package com.meldevo.vfweather;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.content.pm.Signature;
import android.os.Looper;
import android.widget.TextView;

import com.ixvoza.meteo.location.GPSLocation;
import com.ixvoza.meteo.utils.AlertManager;
import com.ixvoza.meteo.utils.SessionManager;
import com.ixvoza.meteo.utils.StringsManager;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Runs each test as the app runs on a device: the stub server answers for the app's hosts, the
 * installed package is signed and holds its install-time permissions, and the app's static state
 * starts fresh as in a new process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * The field is static, so one server serves every test in a class. A test that stops the
	 * server must start a new one and assign it here, or later tests and stopServer will act on a
	 * stopped instance.
	 */
	protected static StubServer server;
	protected Application app;

	@BeforeClass
	public static void startServer() {
		server = StubServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void freshProcess() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The mutable package info is changed in place, so the app sees the signature and
		// permissions when it asks its package manager.
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		info.signatures = new Signature[] { new Signature("0123456789abcdef") };
		// Granting every requested permission matches grants made at install time, so the app's
		// permission checks succeed.
		shadowOf(app).grantPermissions(info.requestedPermissions);

		// Static fields outlive each test's application, so every value the app caches statically
		// is cleared here; otherwise state from the previous test would carry over.
		setStatic(SessionManager.class, "loginPreferences", null);
		// The Volley singleton is reached by class name and reflection. Its request queue is
		// stopped before the instance is cleared, so the old queue's threads cannot deliver
		// answers into the new test.
		Object volley = getStatic(Class.forName("com.ixvoza.meteo.ui.VolleySingleton"), "mInstance");
		if (volley != null) {
			Field queue = volley.getClass().getDeclaredField("mRequestQueue");
			queue.setAccessible(true);
			((com.android.volley.RequestQueue) queue.get(volley)).stop();
			setStatic(volley.getClass(), "mInstance", null);
		}
		SessionManager.updateStarted = false;
		AlertManager.infoBoxVisible = false;
		StringsManager.localeHasChanged = false;
		MeteoVodafone.locationHasChanged = false;
		KeepAliveService.checkServiceAlive = null;
		MeteoAppWidgetProvider.isAvailable = false;
		GPSLocation.numberAttempts = 0;
		// The server's hit log and banner status are reset, so each test starts with no recorded
		// hits and a banner that answers 200.
		server.hits.clear();
		server.bannerStatus = 200;
	}

	/** Runs the main looper until the condition holds, as the app's threads answer. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		// The 10-second limit is measured in wall-clock time, because the app's network threads
		// run in real time while the looper's clock is simulated.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// The app's delayed tasks run as the simulated clock moves on.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			try {
				// The short real sleep gives background threads time to post their results before
				// the next idle; an interrupt fails the test.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Opens the main screen and waits until it shows a place's weather. */
	protected MeteoVodafone startMainScreen() {
		MeteoVodafone main = Robolectric.buildActivity(MeteoVodafone.class).setup().get();
		// A non-empty place name is taken as the sign that a weather answer has been displayed.
		waitFor("the weather", () -> text(main, R.id.location_holder).length() > 0);
		return main;
	}

	/** The device has Play services installed. */
	protected void installPlayServices() {
		// An otherwise empty package info under the Play services package name is enough for code
		// that only checks whether that package is installed.
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		shadowOf(app.getPackageManager()).installPackage(gms);
	}

	/** The GPS provider's last fix is at this position. */
	protected void setDeviceLocation(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
	}

	/** What the weather server answers for a place, asked directly. */
	protected static JSONObject serverWeather(int locationId, String language) throws Exception {
		// The request is sent from the test itself and the stub server answers it, so tests can
		// compare the screen with what the server computed for the same place and language.
		URL url = new URL("http://weather.example/weather_delivery/weather.php?loc=" + locationId + "&lang=" + language);
		try (InputStream in = url.openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	protected static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Reflection with setAccessible reaches private static fields; the null target is valid only
	 * because the fields are static.
	 */
	protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	protected static Object getStatic(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}
}
