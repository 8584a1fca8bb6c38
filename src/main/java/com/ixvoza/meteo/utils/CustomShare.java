/*
 * Builds and launches a share chooser whose targets are the installed apps that accept plain-text
 * ACTION_SEND, each with its own prefilled intent. startShareIntent first fills the static share
 * texts through initStrings, then createChooserIntent resolves the targets into the static
 * targetedShareIntents list. The first target becomes the chooser's main intent and the rest are
 * attached as initial intents, so that list is shared state that must be built before
 * startShareIntent reads it. The app's own package, listed packages and already-seen apps are
 * skipped.
 */
package com.ixvoza.meteo.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.util.Log;

import com.meldevo.vfweather.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CustomShare {
	/**
	 * Rebuilt on every createChooserIntent call; after it returns, holds every target except the
	 * one used as the chooser's main intent.
	 */
	private static List<Intent> targetedShareIntents;
	/**
	 * Compared by exact package name; any resolved activity from one of these packages gets no
	 * share target.
	 */
	private static String[] blacklist = { "com.ideashower.readitlater.pro",
			"apk.downloader", "com.orange.cloud.android", "com.sothree.umano",
			"com.pinterest", "com.tunewiki.lyricplayer.android",
			"com.dropbox.android", "com.google.zxing.client.android",
			"com.adobe.reader", "com.google.android.apps.docs",
			"flipboard.app" };

	/**
	 * EXTRA_SUBJECT, EXTRA_TEXT and EXTRA_TITLE are overwritten by initStrings on every share, so
	 * values set before startShareIntent do not survive.
	 */
	public static String EXTRA_SUBJECT = "";
	public static SpannableStringBuilder EXTRA_TEXT ;
	public static String EXTRA_TITLE = "";
	public static String EXTRA_SUBJECT_FB = "";
	public static String EXTRA_TITLE_FB = "";
	public static String EXTRA_TEXT_FB = "";
	
	private static Intent createChooserIntent(Activity activity) {
		Intent targetShareIntent = null;
		Intent targetShareIntentFB = null;
		Intent targetShareIntentT = null;
		PackageManager pm = activity.getPackageManager();

		String myPackageName = activity.getPackageName();
		// Keyed by packageName.hashCode(), so an app with several send activities contributes only
		// the first one the query returns.
		Set<Integer> usedSharingApps = new HashSet<Integer>();
		targetedShareIntents = new ArrayList<Intent>();

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");

		List<ResolveInfo> resInfo = pm
				.queryIntentActivities(shareIntent, 0);
		if (!resInfo.isEmpty()) {
			Log.d("share","res info not empty");
			for (ResolveInfo info : resInfo) {
				String packageName = info.activityInfo.packageName;
				String className = info.activityInfo.name;
				Log.d("share", "res info " + packageName);
				
				Intent intent = new Intent();
				int packageId = packageName.hashCode();
				// Each branch below builds a fresh intent pinned to this app, so extras never
				// carry over from one app to the next.
				if (!packageName.equals(myPackageName)
						&& !Arrays.asList(blacklist).contains(packageName)
						&& !usedSharingApps.contains(packageId)) {

					// These apps receive only a bare link as text, with no subject or title.
					if (packageName.equals("com.facebook.katana")
							|| packageName.equals("com.facebook.wakizashi")
							|| packageName.equals("com.facebook.orca")
							|| packageName.equals("com.google.android.talk")
							|| packageName.equals("com.linkedin.android")) {
						Log.d("share","res info facebook id");
						usedSharingApps.add(packageId);
						targetShareIntentFB = new Intent();
						targetShareIntentFB.setAction(Intent.ACTION_SEND);
						targetShareIntentFB.setType("text/plain");
						targetShareIntentFB.setPackage(packageName);
						targetShareIntentFB
								.putExtra(
										Intent.EXTRA_TEXT,
										"http://www.weather-share.example/share-weather-app");
						targetShareIntent = targetShareIntentFB;
					} else if (packageName.equals("com.twitter.android")) {
						Log.d("share","res info twitter");
						usedSharingApps.add(packageId);

						targetShareIntentT = new Intent();
						targetShareIntentT.setAction(Intent.ACTION_SEND);
						targetShareIntentT.setType("text/plain");
						// Unlike the other branches, this targets the exact activity class rather
						// than just the package.
						targetShareIntentT
								.setClassName(packageName, className);

						targetShareIntentT
								.putExtra(Intent.EXTRA_TEXT,
										"http://www.weather-share.example/share-weather-app");
						targetShareIntent = targetShareIntentT;

					}  else {
						usedSharingApps.add(packageId);
						targetShareIntent = new Intent();
						targetShareIntent.setAction(Intent.ACTION_SEND);
						targetShareIntent.setType("text/plain");
						targetShareIntent.setPackage(packageName);
						
						// Messaging apps get the short recommendation string resource instead of
						// the email-style subject, title and spanned text.
						if(packageName.equals("com.android.mms") || packageName.equals("com.whatsapp")){
							usedSharingApps.add(packageId);
							targetShareIntent = new Intent();
							targetShareIntent.setAction(Intent.ACTION_SEND);
							targetShareIntent.setType("text/plain");
							targetShareIntent.setPackage(packageName);

							targetShareIntent
									.putExtra(
											Intent.EXTRA_TEXT,
											activity.getString(R.string.sms_recommend_text));
						}else{
							targetShareIntent.putExtra(Intent.EXTRA_SUBJECT, EXTRA_SUBJECT);
							targetShareIntent.putExtra(Intent.EXTRA_TITLE, EXTRA_TITLE);
							// EXTRA_TEXT is the SpannableStringBuilder built by initStrings, so
							// the link span travels with the text; it is still null if initStrings
							// has not run.
							targetShareIntent.putExtra(Intent.EXTRA_TEXT,EXTRA_TEXT);
						}
						
						
					}
					
					targetedShareIntents.add(targetShareIntent);
				}

			}
		}

		// Without an eligible target there is no chooser. The removed intent becomes the chooser's
		// main target, and the rest are added by startShareIntent.
		if (targetedShareIntents.isEmpty()) {
			return null;
		}
		return Intent.createChooser(
				targetedShareIntents.remove(0), "Select app to share");
	}

	public static void startShareIntent(Activity activity) {
		initStrings(activity);
		// Null when no app qualifies; the share then ends silently with nothing shown to the user.
		Intent chooserIntent = createChooserIntent(activity);
		 
		if (chooserIntent == null) {
			return;
		}
		// Add the initial intents
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
				targetedShareIntents.toArray(new Parcelable[] {}));
		activity.startActivity(chooserIntent);
	}
	
	private static void initStrings(Activity activity){
		// The two leading spaces belong to the url and end up inside the span.
		String url  = "  http://www.weather-share.example/share-weather-app";
		EXTRA_SUBJECT = activity.getString(R.string.email_recommend_subj);
		EXTRA_TEXT = new SpannableStringBuilder();
		EXTRA_TEXT.append(activity.getString(R.string.email_recommend_text));
		EXTRA_TEXT.append(" ");
		// Measured after the separator space, so the span starts exactly at the url; e.g. a
		// 10-character message gives start 11 and end 11 plus the url length.
		int start = EXTRA_TEXT.length();
		EXTRA_TEXT.append(url);
		int end = EXTRA_TEXT.length();
		EXTRA_TEXT.setSpan(new URLSpan(url), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		EXTRA_TITLE = activity.getString(R.string.facebook_post_message);
	}

	

}
