package com.dalrilor.btr2free;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

// Class for dealing with the WebViewClient.
// We override shouldOverrideUrlLoading in order to handle the click events for the ads:
// a "closead" link closes the ad, any other link is opened outside the app
class BBBWebViewClient extends WebViewClient {
	// WebView calls onPageFinished after onReceivedError as well
	private boolean mFailed = false;

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme().toLowerCase();
		if(scheme.equals("closead")) {
			BBBAdView.destroyAd();
			return true;
		}
		else {
	        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        try {
	            view.getContext().startActivity(intent);
	        } catch (ActivityNotFoundException e) {
	            Log.e("libbtr2", "No app opens " + url);
	        }
	        BBBAdView.destroyAd();
			return true;
		}
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		Log.d("libbtr2", "Page has finished loading");
		BBBAdView.setAdLoaded(!mFailed);
	}
	
	@Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    	Log.d("libbtr2", "Page has failed to load");
    	mFailed = true;
    	BBBAdView.setAdLoaded(false);
    }
}
