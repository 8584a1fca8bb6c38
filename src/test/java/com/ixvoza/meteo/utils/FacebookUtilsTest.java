package com.ixvoza.meteo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.facebook.Session;
import com.meldevo.vfweather.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class FacebookUtilsTest extends AppTestBase {
	private final FacebookUtils facebook = FacebookUtils.getInstance();

	// The connected flag is stored and read while a session exists; a stale one is cleared.
	@Test
	public void connectedFlagFollowsSession() {
		Session.setActiveSession(new Session(app));
		facebook.setFacebookPrefConnected(app, true);
		assertTrue(facebook.isFacebookLoggedInAlready(app));

		Session.setActiveSession(null);
		assertFalse(facebook.isFacebookLoggedInAlready(app));
		assertFalse(app.getSharedPreferences("SharePrefs", 0).getBoolean("PREFERENCE_FACEBOOK_IS_LOGGED_IN", true));
	}

	// Logout with no session clears the flag; posting without publish permission posts nothing.
	@Test
	public void logoutClearsFlagAndPostNeedsPermission() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		Session.setActiveSession(null);
		facebook.setFacebookPrefConnected(app, true);
		facebook.facebookLogout(activity);
		assertFalse(app.getSharedPreferences("SharePrefs", 0).getBoolean("PREFERENCE_FACEBOOK_IS_LOGGED_IN", true));
		assertEquals("Disconnected from facebook", ShadowToast.getTextOfLatestToast());

		assertFalse(facebook.checkPermissions());
		facebook.postLink(activity, "message", "http://www.weather-share.example/p.png", "title");
		assertEquals("Disconnected from facebook", ShadowToast.getTextOfLatestToast());
	}
}
