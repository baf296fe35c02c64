/*
 * Displays house ad pages and reports how they load. Its client opens every link the page follows
 * in an outside app through ACTION_VIEW, except closead links, which call the delegate's closeAd.
 * onPageStarted and onPageFinished show and hide the optional progress bar, using the loaded and
 * redirect flags to decide when to hide it. preloadUrl sets a flag so the next finished page
 * reports loadSucceeded. A load error clears BBBNewsFlashActivity.busy and reports showFailed;
 * each finished page finalizes its report under the mediated network's name.
 */
package com.dradavex.ads;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.net.URLEncoder;

public class BBBNewsFlashView extends WebView {
	/**
	 * Used only to log how long a page took.
	 */
	private long loadTime;
	private boolean loaded = false;
	private boolean redirect = false;
	private boolean preloading = false;
	private ProgressBar progress = null;
	/**
	 * While null, closead links are ignored.
	 */
	private BBBNewsFlashDelegate delegate = null;

	public BBBNewsFlashView(Context context) {
		super(context);
		init();
	}

	public BBBNewsFlashView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BBBNewsFlashView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void setDelegate(BBBNewsFlashDelegate d){
		this.delegate = d;
	}

	public void setProgressBar(ProgressBar p){
		this.progress = p;
	}

	public void preloadUrl(String url){
		Log.d("BBBNewsFlashView", "starting preload");
		this.preloading = true;
		this.loadUrl(url);
	}

	private void init()
	{ 
		Log.d("BBBNewsFlashView", "init");
		setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView webview, String url){
				// A navigation caught before the page finished marks a redirect, so the next
				// onPageFinished keeps the bar visible and clears the flag instead.
				if(!loaded)
					redirect = true;

				loaded = false;

				Uri u = Uri.parse(url);
				// Compared in lower case, so CLOSEAD: also closes the ad.
				if (u.getScheme().toLowerCase().equals("closead")){
					Log.d("BBBNewsFlashView", "closeAd");
					if(delegate != null){
						delegate.closeAd();
					}

				} else {
					Intent i = new Intent(Intent.ACTION_VIEW, u);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						webview.getContext().startActivity(i);
					} catch (ActivityNotFoundException e) {
						// With no app for the link it is only logged; the page stays as it is.
						Log.e("BBBNewsFlashView", "No app opens " + url);
					}
				}
				// Always true, so the web view never navigates by itself.
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				loadTime = System.currentTimeMillis();
				loaded = false;
				if(progress != null){
					progress.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, final String description, final String failingUrl) {
				Log.d("BBBNewsFlashView", "onReceivedError: " + description);
				preloading = false; // onPageFinished follows for the error page
				// Reported as a show failure even during a preload, and clears busy so new
				// requests can start.
				BBBNewsFlashActivity.busy = false;
				BBBMediator.showFailed(BBBNewsFlashActivity.mediatedNetwork, "");
				try
				{
					String str = URLEncoder.encode(failingUrl, "UTF-8");
					// The failing URL is recorded as tried by this network, then finalized with no
					// network name, unlike the success path below.
					BBBReporter.getReporter("LoisLane").addAttemptedNetwork(str, BBBNewsFlashActivity.mediatedNetwork.name);
					BBBReporter.getReporter("LoisLane").finalizeReport(str, null);
				}
				catch (Exception e)
				{
				}
			}

			@Override
			public void onPageFinished(WebView view, String url){
				Log.d("BBBNewsFlashView", "time from start to finish: " + (System.currentTimeMillis() - loadTime));

				if(!redirect)
					loaded = true;

				if(loaded && !redirect){
					if(progress != null){
						progress.setVisibility(View.GONE);
					}
				} else {
					redirect = false;
				}

				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
					view.loadUrl( "javascript:document.getElementsByTagName(\"body\")[0].style[\"-webkit-transform\"] = \"translate3d(0, 0, 0)\";" );
				}

				// Only the preload, not the shown ad or an error page, reports its load
				if(preloading){
					Log.d("BBBNewsFlashView", "preload complete");
					// Tells the page it was preloaded; the flag is cleared before reporting so
					// later page loads do not report a load again.
					view.loadUrl( "javascript:preloading()" );
					preloading = false;
					BBBMediator.loadSucceeded(BBBNewsFlashActivity.mediatedNetwork, "");
				}				

				try
				{
					String str = URLEncoder.encode(url, "UTF-8");
					BBBReporter.getReporter("LoisLane").finalizeReport(str, BBBNewsFlashActivity.mediatedNetwork.name);
				}
				catch (Exception e)
				{

				}
			}
		});

		setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// ARGB value: black at alpha 0x48, so the page sits on a translucent backdrop.
		setBackgroundColor(Color.parseColor("#48000000"));
		getSettings().setJavaScriptEnabled(true);
		getSettings().setUseWideViewPort(true);
		getSettings().setLoadWithOverviewMode(true);
	}
}
