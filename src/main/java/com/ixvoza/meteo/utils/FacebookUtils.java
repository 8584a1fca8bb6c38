/*
 * Keeps the Facebook SDK's active Session in step with a boolean flag in the private "SharePrefs"
 * preferences. facebookLogin opens the active session, fetches the user via /me and, on success,
 * stores the name, sets the flag and broadcasts a local connect event; facebookLogout closes or
 * clears the session and clears the flag. postLink publishes to the user's feed only when the
 * active session already holds publish_actions; otherwise it asks for that permission through
 * requestPermissions and posts nothing.
 */
package com.ixvoza.meteo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.meldevo.vfweather.Constants;
import com.meldevo.vfweather.MeteoVodafoneApplication;
import com.meldevo.vfweather.R;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphMultiResult;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphObjectList;
import com.facebook.model.GraphUser;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FacebookUtils {

	/**
	 * Created eagerly; reset swaps in a new object, but callers that kept the old reference go on
	 * using it.
	 */
	static FacebookUtils instance = new FacebookUtils();
	public static FacebookUtils getInstance() {
		return instance;
	}

	public void reset() {
		instance = new FacebookUtils();
	}

	private static final List<String> PERMISSIONS = Arrays.asList(
			"publish_actions", "user_friends");



	public boolean isFacebookLoggedInAlready(Context context) {
		SharedPreferences mSharedPreferences = context.getSharedPreferences(
				"SharePrefs", Context.MODE_PRIVATE);
		// A stored true is cleared when no active session exists, so the returned flag never
		// reports a login the SDK no longer holds; a stored false is returned as is.
		if(mSharedPreferences.getBoolean(Constants.PREFERENCE_FACEBOOK_IS_LOGGED_IN, false)){
			Session s = Session.getActiveSession();
			if(s==null){
				setFacebookPrefConnected(context, false);
			}
		}		 
		return mSharedPreferences.getBoolean(Constants.PREFERENCE_FACEBOOK_IS_LOGGED_IN, false);
	}


	public boolean isSessionActive(){
		Session s = Session.getActiveSession();
		if(s==null){
			return false;
		}else {
			return true;
		}
	}

	public void setFacebookPrefConnected(Context context,
			boolean is_connected) {
		SharedPreferences mSharedPreferences = context.getSharedPreferences(
				"SharePrefs", Context.MODE_PRIVATE);
		
		Log.i(Constants.TAG,"setting facebooc connected status: " + is_connected);
		// commit writes synchronously, so the flag is on disk before the method returns.
		mSharedPreferences.edit()
				.putBoolean(Constants.PREFERENCE_FACEBOOK_IS_LOGGED_IN, is_connected).commit();
	}
	
	public void facebookLogin(final Context context, Fragment frag) {
		// The true argument allows the login UI; the callback can run on each session state
		// change, not only once.
		Session.openActiveSession(context, frag, true, new Session.StatusCallback() {

			// callback when session changes state
			@Override
			public void call(final Session session, SessionState state, Exception exception) {
				Log.i(Constants.TAG,"in facebook log in");
				if (session.isOpened()) {
					Log.i(Constants.TAG,"in facebook log in after session check");

					// make request to the /me API
					Request.newMeRequest(session, new Request.GraphUserCallback() {

						// callback after Graph API response with user object
						@Override
						public void onCompleted(GraphUser user, Response response) {
							Log.i(Constants.TAG,"in on response: " + response);
							// A null user means the /me call returned no user, and then nothing is
							// stored, no toast is shown and no broadcast is sent.
							if (user != null) {
								SharedPreferences mSharedPreferences = context.getSharedPreferences(
										"SharePrefs", Context.MODE_PRIVATE);
								mSharedPreferences.edit()
										.putString(MeteoVodafoneApplication.getInstance().getString(R.string.facebook_username), user.getName()).commit();
								mSharedPreferences.edit()
								.putBoolean(Constants.PREFERENCE_FACEBOOK_IS_LOGGED_IN, true).commit();
								setFacebookPrefConnected(context, true);
								Toast.makeText(context, "Connected to facebook",
										Toast.LENGTH_LONG).show();
								// Listeners for FACEBOOK_CONNECT_COMPLETE_OP are told only after
								// the name and flag are saved.
								Intent intent = new Intent(
										Constants.FACEBOOK_CONNECT_COMPLETE_OP);
								LocalBroadcastManager.getInstance(context)
										.sendBroadcast(intent);
							}
						}
					}).executeAsync();
				} else {
					Log.i(Constants.TAG,"in facebook log in after session check if null");
				}
			}
		});
	}

	private Request createRequest(Session session) {
		Request request = Request.newGraphPathRequest(session, "me/friends",
				null);
		Set<String> fields = new HashSet<String>();
		// Collected in a HashSet, so the order within the comma-joined fields value is not fixed.
		String[] requiredFields = new String[] { "id", "name",
				"picture.type(large)", "installed", "first_name", "last_name" };
		fields.addAll(Arrays.asList(requiredFields));

		Bundle parameters = request.getParameters();
		parameters.putString("fields", TextUtils.join(",", fields));
		request.setParameters(parameters);
		return request;
	}

	/**
	 * Unwraps the data list of a multi-result Graph response and views each element as a
	 * GraphUser.
	 */
	private List<GraphUser> getResults(Response response) {
		GraphMultiResult multiResult = response
				.getGraphObjectAs(GraphMultiResult.class);
		GraphObjectList<GraphObject> data = multiResult.getData();
		return data.castToListOf(GraphUser.class);
	}

	public void facebookLogout(final Activity activity) {
		Session s = Session.getActiveSession();
		Log.i(Constants.TAG, "logging out");
		if (s != null) {
			Log.i(Constants.TAG, "logging out");
			// An active session that is already closed is left alone; the flag is still cleared
			// below.
			if (!s.isClosed()) {
				s.closeAndClearTokenInformation();
				setFacebookPrefConnected(activity, false);
			}
		} else {
			// With no active session, a fresh one is made active and closed at once so any cached
			// token is cleared as well.
			s = new Session(activity);
			Session.setActiveSession(s);
			s.closeAndClearTokenInformation();
			setFacebookPrefConnected(activity, false);
		}
		// Runs on every path, so the flag always ends false even when the session was already
		// closed.
		setFacebookPrefConnected(activity.getApplicationContext(), false);
		 
		Toast.makeText(activity, "Disconnected from facebook",
				Toast.LENGTH_LONG).show();
	}

	public boolean checkPermissions() {
		Session s = Session.getActiveSession();
		// Without an active session publishing counts as not permitted.
		if (s != null) {
			return s.getPermissions().contains("publish_actions");
		} else
			return false;
	}

	public void postLink(final Activity activity, String message,
			String photo_link, String title) {
		Bundle postParams = new Bundle();
		postParams.putString("name", title);
		postParams.putString("caption", message);

		postParams.putString("link", "www.nike.com");
		postParams.putString("picture", photo_link);

		if (checkPermissions()) {
			Request.Callback callback = new Request.Callback() {
				public void onCompleted(Response response) {

					if (response.getError() == null) {
						Toast.makeText(
								activity,
								activity.getString(R.string.sharing_on_facebook_toast) , Toast.LENGTH_LONG).show();
					}
					// Sent after success and after an error alike, so listeners cannot read it as
					// proof the post appeared.
					Intent intent = new Intent(Constants.FACEBOOK_POST_COMPLETE_OP);
					LocalBroadcastManager.getInstance(activity).sendBroadcast(
							intent);
				}
			};

			Request request = new Request(Session.getActiveSession(),
					"me/feed", postParams, HttpMethod.POST, callback);
			request.executeAsync();
		} else {
			// Only asks for the permission; this post is dropped, so postLink must be called again
			// once publish_actions is granted.
			requestPermissions(activity);
		}
	}

	public void requestPermissions(Activity activity) {
		Session s = Session.getActiveSession();
		// Does nothing when no session exists or it is closed.
		if (s != null && !s.isClosed()) {
			s.requestNewPublishPermissions(new Session.NewPermissionsRequest(
					activity, PERMISSIONS));
		}
	}

}
