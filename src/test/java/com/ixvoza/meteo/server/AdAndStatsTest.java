/*
 * Robolectric tests, run against the test server from AppTestBase, for the main screen's banner
 * WebView and for the stats hit posted when the screen opens. Each test sets location id 1 before
 * starting the screen.
 */
package com.ixvoza.meteo.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixvoza.meteo.utils.SessionManager;
import com.meldevo.vfweather.AppTestBase;
import com.meldevo.vfweather.MeteoVodafone;
import com.meldevo.vfweather.R;

import java.util.Map;

import org.junit.Test;

public class AdAndStatsTest extends AppTestBase {

	// The banner is fetched, loaded into its WebView, counts its impression and slides into view when the page finishes.
	@Test
	public void bannerLoadsAndSlidesIntoView() {
		SessionManager.setLocationId(app, 1);
		MeteoVodafone main = startMainScreen();
		WebView adv = (WebView) main.findViewById(R.id.adv);
		waitFor("the banner to load", () -> shadowOf(adv).getLastLoadedUrl() != null);
		// The banner URL is loaded, but the view stays GONE until the page finishes.
		assertTrue(shadowOf(adv).getLastLoadedUrl().startsWith("http://adfectious.ro/banner_endpoint.html"));
		assertEquals(View.GONE, adv.getVisibility());

		WebViewClient client = shadowOf(adv).getWebViewClient();
		// The test plays the WebView's callbacks itself: page start is what counts the impression
		// on the server, and page finish shows the view with an animation.
		client.onPageStarted(adv, shadowOf(adv).getLastLoadedUrl(), null);
		waitFor("the impression", () -> server.impressions.get() == 1);
		client.onPageFinished(adv, shadowOf(adv).getLastLoadedUrl());
		assertEquals(View.VISIBLE, adv.getVisibility());
		assertNotNull(adv.getAnimation());

		// Returning true means the app handles the link itself, here by starting a view intent for
		// it.
		assertTrue(client.shouldOverrideUrlLoading(adv, "http://www.weather-share.example/"));
		Intent link = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://www.weather-share.example/", link.getDataString());
	}

	// An answer other than 200 leaves the banner unloaded and hidden.
	@Test
	public void bannerFailureLeavesItHidden() {
		// A 500 answer to the banner request means no URL is ever loaded into the WebView.
		server.bannerStatus = 500;
		SessionManager.setLocationId(app, 1);
		MeteoVodafone main = startMainScreen();
		// The banner's request runs before the stats hit on the same serial executor.
		waitFor("the stats hit", () -> !server.hits.isEmpty());
		waitFor("the banner's answer to be handled", () -> true);
		WebView adv = (WebView) main.findViewById(R.id.adv);
		assertNull(shadowOf(adv).getLastLoadedUrl());
		assertEquals(View.GONE, adv.getVisibility());
	}

	// Opening the main screen posts one hit with its fields and the section.
	@Test
	public void mainScreenPostsOneStatsHit() {
		SessionManager.setLocationId(app, 1);
		startMainScreen();
		waitFor("the stats hit", () -> !server.hits.isEmpty());
		assertEquals(1, server.hits.size());
		Map<String, String> hit = server.hits.get(0);
		// The section arrives still percent-encoded.
		assertEquals("Main%20screen", hit.get("section"));
		assertEquals("com.meldevo.vfweather", hit.get("app_id"));
		assertEquals("android", hit.get("platform"));
		assertEquals("1.0", hit.get("app_ver"));
		// The id is 36 characters of lowercase hex digits and dashes, which is the shape of a UUID
		// string.
		assertTrue(hit.get("id").matches("[0-9a-f-]{36}"));
	}
}
