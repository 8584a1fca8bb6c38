/*
 * Fetches an ad banner page and shows it in the supplied WebView. The WebView only loads the same
 * URL, and slides it into view, if a first background GET answers with status 200. The constructor
 * starts that GET through HttpGetter. Its onPostExecute runs on the UI thread and calls
 * getAdvertiseShow, which installs myWebViewClient, blocks scrolling and loads the page. The
 * client posts to each page that starts loading, sends plain-http link taps to an external viewer,
 * and animates the view when loading finishes unless a load error was reported.
 */
package com.ixvoza.meteo.server;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.meldevo.vfweather.R;
import com.ixvoza.meteo.utils.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;

public class AdCampaignManager {

    /**
     * Shared with myWebViewClient. Only onPageFinished changes these, and nothing shown sets
     * redirect to true.
     */
    boolean redirect;
    boolean loadingFinished;

    Context _context;
    String ua = "Android";

    /**
     * Built once in the constructor and used both for the availability check and for the WebView
     * load.
     */
    public String URL;

    WebView advView;

    public AdCampaignManager(Context ctx, WebView v) {

        URL = "http://adfectious.ro/banner_endpoint.html?s=15&u=" + ua +"&i=203.0.113.10";
        advView = v;
        _context = ctx;
        // The request starts inside the constructor, so the WebView must already be usable when
        // this object is created.
        getAdvertise();
    }

    private void getAdvertise() {
        HttpGetter get = new HttpGetter() {

            @Override
            protected void onPostExecute(Void result) {
                // HttpGetter.error starts true and is cleared only after a 200 status, so a
                // non-200 reply or a thrown exception leaves the banner unloaded.
                if (!error) {
                    LogUtils.LOGD("adv", "getAdvertise" + error);
                    getAdvertiseShow();
                }
            }
        };
        get.execute(URL);
    }
    private void getAdvertiseShow() {

    	LogUtils.LOGD("adv", "setWebclient");
    	// A new client is installed after every successful check, so each load begins with that
    	// client's error flag false.
    	advView.setWebViewClient(new myWebViewClient());
    	advView.setOnTouchListener(new View.OnTouchListener() {

    		@Override
    		public boolean onTouch(View v, MotionEvent event) {
    			// swallow move events so the banner cannot be scrolled
    			return event.getAction() == MotionEvent.ACTION_MOVE;
    		}
        });
    	advView.setHorizontalScrollBarEnabled(false);
    	advView.setVerticalScrollBarEnabled(false);

    	advView.loadUrl(URL);
    }

    /**
     * Once onReceivedError sets error, it stays true for this client instance, so no later page
     * finishing in the same client is animated.
     */
    class myWebViewClient extends WebViewClient {

        boolean error = false;

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.v("adv", " " + url);
            // Sends a POST with no body to the URL that just started loading, off the UI thread.
            // The response status is only logged, and any exception is caught and logged.
            AsyncTask<String, String, String> startImpression = new AsyncTask<String, String, String>() {

                @Override
                protected String doInBackground(String... params) {
                    try {
                        HttpParams httpParams = new BasicHttpParams();
                        httpParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

                        HttpClient httpClient = new DefaultHttpClient(httpParams);
                        HttpPost post = new HttpPost(url);

                        HttpResponse response = httpClient.execute(post);
                        Log.w("adv", "start Status line : " + response.getStatusLine().toString());
                    } catch (Exception e) {
                        Log.d("adv", " start Status line : "+e.toString());
                    }
                    return null;
                }

            };
            startImpression.execute();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            if ((null != url) && url.startsWith("http://")) {
                view.getContext().startActivity(
                        new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url)));
                return true;
            }
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {

        	Log.d("adv", "onPageFinished");
        	Log.d("adv", " "+url);

            // Trace with redirect false: loadingFinished becomes true, so the next condition is
            // false and redirect stays false. With no shown code setting redirect, the net effect
            // is loadingFinished = true.
            if (!redirect) {
                loadingFinished = true;
            }

            if (!loadingFinished || redirect) {
                redirect = false;
            }
            if (!error) {
                animateView();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            error = true;

        }
    }
    private class HttpGetter extends AsyncTask<String, Void, Void> {

        /**
         * Read by onPostExecute on the UI thread after doInBackground has returned.
         */
        boolean error = true;

        protected Void doInBackground(String... urls) {
            error = true;

            StringBuilder builder = new StringBuilder();
            HttpClient client = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(urls[0]);

            try {
                HttpResponse response = client.execute(httpGet);
                StatusLine statusLine = response.getStatusLine();
                int statusCode = statusLine.getStatusCode();
                // The body is joined line by line without separators only for logging. The WebView
                // later fetches the URL again rather than using this text.
                if (statusCode == 200) {
                    HttpEntity entity = response.getEntity();
                    InputStream content = entity.getContent();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(content));
                    String line;
                    error = false;
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                    Log.v("adv", "Your data: " + builder.toString()); //response data
                } else {
                    error = true;
                    Log.e("adv", "Failed to download file");
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    private void animateView() {

        Animation anim;
    	LogUtils.LOGD("adv", "animate");

        // The slide_up animation is loaded through the stored Context. Visibility is set right
        // after starting it, so the view appears as it slides.
        anim = AnimationUtils.loadAnimation(_context, R.anim.slide_up);


        advView.startAnimation(anim);

        advView.setVisibility(View.VISIBLE);

    }

    /**
     * Each call runs a fresh HttpGetter, because one AsyncTask instance can be executed only once.
     */
    public void requestAdd() {
        getAdvertise();
    }

}
