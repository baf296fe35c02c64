/*
 * Fetches house ads from an HTTP endpoint and shows them full screen in this activity.
 * requestHouseAd, and showHouseAd with game parameters, start an AsyncAdURLGetter that POSTs the
 * placement, parameters and device identifiers and builds assembledURL from the JSON reply. A
 * preload hands that URL to a hidden BBBNewsFlashView; a show reports the impression and starts
 * this activity, which loads assembledURL into its web view. showHouseAd with empty parameters
 * reuses the URL from an earlier fetch. The static busy flag, set by both show paths, makes new
 * requests return until the ad closes or a request fails. mediatedNetwork is the network that the
 * mediator callbacks here and in the view report on.
 */
package com.dradavex.ads;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class BBBNewsFlashActivity extends Activity implements BBBNewsFlashDelegate
{
	private static String baseURL = "https://ads.example/ad";
	/**
	 * Last ad URL with dialog size and extra data appended; emptied at the start of each fetch, so
	 * an empty string means no ad is ready.
	 */
	private static String assembledURL = "";
	private static int dialogWidth;
	private static int dialogHeight;
	/**
	 * Public so BBBNewsFlashView can clear it when a page fails to load.
	 */
	public static boolean busy = false;
	/**
	 * Web view that preloads the ad page; each preload replaces it.
	 */
	private static BBBNewsFlashView preloader;
	public static BBBNetwork mediatedNetwork;

	public static void requestHouseAd(BBBNetwork network, final String gameParams)
	{
		// Returns without any callback while busy, so the mediator hears nothing for this request.
		if (busy)
			return;
		mediatedNetwork = network;
		BBBAds.getActivity().runOnUiThread(new Runnable()
		{
			public void run()
			{
				// The third argument tells the task to preload rather than show.
				new AsyncAdURLGetter().execute(mediatedNetwork.placement, gameParams, "preload");
			}
		});
	}

	public static void showHouseAd(BBBNetwork network, final String gameParams)
	{
		if (busy)
			return;
		mediatedNetwork = network;
		// Non-empty parameters force a new fetch; with none, the URL from an earlier fetch is
		// shown directly; with neither, the show fails.
		if (gameParams.length() > 0)
		{
			// Set before the task starts, so a second call during the fetch returns at once.
			busy = true;
			BBBAds.getActivity().runOnUiThread(new Runnable()
			{
				public void run()
				{
					new AsyncAdURLGetter().execute(mediatedNetwork.placement, gameParams, "show");
				}
			});
		}
		else if (assembledURL.length() > 0)
		{
			busy = true;

			// If we managed to get here, we'll consider this a successful impression.

			try
			{
				// Reporting errors are swallowed so they cannot stop the show.
				BBBReporter.getReporter("LoisLane").createReport("show", URLEncoder.encode(assembledURL, "UTF-8"));
			}
			catch (Exception e) {}

			BBBMediator.showSucceeded(mediatedNetwork, "");

			Intent show_intent = new Intent(BBBAds.getContext(), BBBNewsFlashActivity.class);
			BBBAds.getActivity().startActivity(show_intent);
		}
		else
			BBBMediator.showFailed(mediatedNetwork, "");
	}

	/**
	 * Sizes the dialog at 85% of the visible window frame and returns it as a query string; a
	 * 1000x2000 frame gives ?width=850&height=1700.
	 */
	private static String setAndReturnDialogSize() {
		Rect displayRect = new Rect();
		Window window = BBBAds.getActivity().getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(displayRect);
		dialogWidth = ((int)(0.85F * displayRect.width()));
		dialogHeight = ((int)(0.85F * displayRect.height()));
		return "?width="+dialogWidth+"&height="+dialogHeight;
	}

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.d("BBBNewsFlash", "onCreate");

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.newsflash);

		BBBNewsFlashView wv = findViewById(R.id.newsflash_adview);
		ProgressBar progress = findViewById(R.id.progressBar);
		wv.setProgressBar(progress);
		wv.setDelegate(this);
		// assembledURL must already be set, since both show paths build it before starting this
		// activity.
		wv.loadUrl(assembledURL);

		// Returning true from onDoubleTap consumes double taps, so the web view never receives
		// them; other touches the detector does not handle go on to the web view.
		final GestureDetector gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener()
		{
			public boolean onDoubleTap(MotionEvent event)
			{
				return true;
			}
		});
		wv.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				return gestureDetector.onTouchEvent(event);
			}
		});

		final ImageButton btn = findViewById(R.id.close_button);

		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				busy = false;
				BBBMediator.dismissed(mediatedNetwork, "");
				finish();
			}
		}
				);
	}

	public void onBackPressed() {
		busy = false;
		BBBMediator.dismissed(mediatedNetwork, "");
		finish(); // no need to keep showing activity.
	}

	public void onPause()
	{
		// Leaving the activity any other way also counts as a dismissal; the isFinishing check
		// stops a second dismissed report after close, back or closeAd have finished it.
		if (!isFinishing()) { // close, back and closeAd have already reported the dismissal
			busy = false;
			BBBMediator.dismissed(mediatedNetwork, "");
			finish(); // no need to keep showing activity.
		}
		super.onPause();
	}

	/**
	 * Called by BBBNewsFlashView when the page follows a closead link.
	 */
	public void closeAd() {
		Log.d("BBBNewsFlash", "closeAd");
		busy = false;
		BBBMediator.dismissed(mediatedNetwork, "");
		finish(); // no need to keep showing activity.
	}

	private static class AsyncAdURLGetter extends AsyncTask<String, Void, JSONObject>
	{
		// A show request that fails gets showFailed, a preload loadFailed
		private static void reportFailure(String type)
		{
			if (type.equals("show"))
				BBBMediator.showFailed(mediatedNetwork, "");
			else
				BBBMediator.loadFailed(mediatedNetwork, "");
		}

		/**
		 * Runs off the UI thread with three arguments: placement, game parameters and the kind,
		 * "preload" or "show". It POSTs a form body, reads the whole reply, parses it as JSON and
		 * tags the kind under "preload" for onPostExecute.
		 */
		protected JSONObject doInBackground(String[] placementAndType)
		{
			// Clears any earlier URL, so a failed fetch leaves nothing for a parameterless
			// showHouseAd to show.
			assembledURL = "";
			HttpURLConnection connection = null;

			String deviceData = "";
			deviceData = deviceData.concat("imei=" + BBBDeviceDataGrabber.getIMEI());
			deviceData = deviceData.concat("&androidID=" + BBBDeviceDataGrabber.getAndroidID());
			deviceData = deviceData.concat("&androidAdID=" + BBBDeviceDataGrabber.getAndroidAdvertisingID());

			try
			{
				URL url = new URL(baseURL);
				connection = (HttpURLConnection)url.openConnection();
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");

				// Parameters are inserted as given and must already be form-encoded; placement
				// "p1" with "level=3" gives placement=p1&level=3&imei=...
				String parameters = "placement=" + placementAndType[0] + "&" + placementAndType[1] + "&" + deviceData;
				// Counts the same default-charset bytes that are written below.
				connection.setRequestProperty("Content-Length", Integer.toString(parameters.getBytes().length));

				DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
				wr.write(parameters.getBytes());
				wr.flush();
				wr.close();

				InputStream input = connection.getInputStream();
				BufferedReader bufReader = new BufferedReader(new InputStreamReader(input));

				String ret = "";
				String line;
				while ((line = bufReader.readLine()) != null)
					ret = ret.concat(line + "\n");
				input.close();
				bufReader.close();

				JSONObject json = new JSONObject(ret);
				json.put("preload", placementAndType[2]);
				return json;

			}
			catch (Exception e)
			{
				// Network errors, an error status thrown by getInputStream and bad JSON all clear
				// busy and report by kind; the null return then makes onPostExecute do nothing.
				Log.e("BBBNewsFlash", "Something happened when trying to get the ad URL: ", e);
				busy = false;
				reportFailure(placementAndType[2]);
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}

			return null;
		}

		protected void onPostExecute(JSONObject json)
		{
			if (json == null) // doInBackground has already reported the failure
				return;
			try {
				// url and additional_data are both required: getString throws when either is
				// missing, which lands in the catch below.
				assembledURL = json.getString("url") + setAndReturnDialogSize();

				String request = json.getString("additional_data");
				// Extra data joins the query, giving for example ...?width=850&height=1700&a=b.
				if (request.length() > 0)
				{
					assembledURL = assembledURL + "&" + request;
				}

				// True only when the kind equals "preload".
				boolean preload = json.getString("preload").compareTo("preload") == 0;

				if (!preload){

					// If we managed to get here, we'll consider this a successful impression.

					try
					{
						BBBReporter.getReporter("LoisLane").createReport("show", URLEncoder.encode(assembledURL, "UTF-8"));
					}
					catch (Exception e) {}

					BBBMediator.showSucceeded(mediatedNetwork, "");

					Intent show_intent = new Intent(BBBAds.getContext(), BBBNewsFlashActivity.class);
					BBBAds.getActivity().startActivity(show_intent);
				} else {
					try
					{ 
						BBBReporter.getReporter("LoisLane").createReport("load", URLEncoder.encode(assembledURL, "UTF-8"));
					}
					catch (Exception e) {}

					// loadSucceeded is sent here, and the view sends it again when the preloaded
					// page finishes.
					preloader = new BBBNewsFlashView(BBBAds.getContext());
					preloader.preloadUrl(assembledURL);
					BBBMediator.loadSucceeded(mediatedNetwork, "");
				}
			} catch (Exception e) {
				Log.e("BBBNewsFlash", "error in post execute: ", e);
				busy = false;
				// optString yields an empty string if the tag is missing, which reportFailure
				// treats as a load failure.
				reportFailure(json.optString("preload"));
			}
		}
	}
}
