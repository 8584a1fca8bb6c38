/*
 * Tests of the FacebookUtils singleton against the Facebook SDK's static active session and the
 * app's shared preferences. The logged-in flag is kept under a fixed preference key and reads as
 * true only while an active session exists; a stale flag is cleared when it is read. Login and
 * posting go through the SDK, whose sign-in activity shows up as an activity started for result.
 * Each test sets the active session itself, because that session is static and lives beyond any
 * one call.
 */
package com.ixvoza.meteo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.LoginActivity;
import com.facebook.Session;
import com.facebook.SessionState;
import com.meldevo.vfweather.AppTestBase;

import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class FacebookUtilsTest extends AppTestBase {
	private final FacebookUtils facebook = FacebookUtils.getInstance();

	// The connected flag is stored and read while a session exists; a stale one is cleared.
	@Test
	public void connectedFlagFollowsSession() {
		// A session that exists but has not been opened is enough for the stored flag to read as
		// logged in.
		Session.setActiveSession(new Session(app));
		facebook.setFacebookPrefConnected(app, true);
		assertTrue(facebook.isFacebookLoggedInAlready(app));

		Session.setActiveSession(null);
		assertFalse(facebook.isFacebookLoggedInAlready(app));
		// The read uses a default of true, so the test passes only if the key was rewritten to
		// false, not if it was merely removed.
		assertFalse(app.getSharedPreferences("SharePrefs", 0).getBoolean("PREFERENCE_FACEBOOK_IS_LOGGED_IN", true));
	}

	// Logout with no session clears the flag.
	@Test
	public void logoutClearsFlag() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		Session.setActiveSession(null);
		facebook.setFacebookPrefConnected(app, true);
		// There is no active session here, so logout has only the stored flag to clear and the
		// toast to show.
		facebook.facebookLogout(activity);
		assertFalse(app.getSharedPreferences("SharePrefs", 0).getBoolean("PREFERENCE_FACEBOOK_IS_LOGGED_IN", true));
		assertEquals("Disconnected from facebook", ShadowToast.getTextOfLatestToast());
	}

	// Posting with an open session that lacks publish_actions asks for it in the SDK's sign-in screen.
	@Test
	public void postWithoutPublishPermissionAsksForIt() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		// The token expires in an hour (3600000 ms) and grants only user_friends, which gives an
		// open session without publish_actions.
		AccessToken token = AccessToken.createFromExistingAccessToken("token", new Date(System.currentTimeMillis() + 3600000),
				new Date(), AccessTokenSource.WEB_VIEW, Arrays.asList("user_friends"));
		// This call both opens the session and makes it the active session that postLink then
		// checks.
		assertTrue(Session.openActiveSessionWithAccessToken(app, token, null).isOpened());

		facebook.postLink(activity, "message", "http://www.weather-share.example/p.png", "title");
		assertEquals(LoginActivity.class.getName(), startedActivity(activity).getComponent().getClassName());
	}

	// Login from a fragment opens the session through the SDK's sign-in screen.
	@Test
	public void loginFromFragmentStartsSignIn() {
		FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
		Fragment fragment = new Fragment();
		activity.getSupportFragmentManager().beginTransaction().add(fragment, "login").commit();
		// Executing pending transactions attaches the fragment now, so it already has a host
		// activity when login starts a result activity from it.
		activity.getSupportFragmentManager().executePendingTransactions();

		facebook.facebookLogin(app, fragment);
		assertEquals(SessionState.OPENING, Session.getActiveSession().getState());
		// The sign-in screen is started for result through the fragment's host, so it is recorded
		// on that activity and not on the application.
		assertEquals(LoginActivity.class.getName(), startedActivity(activity).getComponent().getClassName());
	}

	/**
	 * Takes the next activity started for result from the shadow's record; a second call returns
	 * the one after it.
	 */
	private static Intent startedActivity(Activity activity) {
		return shadowOf(activity).getNextStartedActivityForResult().intent;
	}
}
