package com.dalrilor.btr2free;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;

/*
 * WebView class for displaying advertisements
 */
class BBBAdView {
	private static WebView mWebView = null;
	private static boolean mAdLoaded;
	private static boolean mAdShown;
	private static BTRLayout mVG = null;
	private static Context mContext = null;

	static {
		setAdLoaded(false);
		setAdShown(false);
	}
	
	static public void setViewGroup(BTRLayout vg, Context context) { mVG = vg; mContext = context; }

	// Loads the webview with the ad of the ID adId.
	static public void loadAd(final int adId) {
		Runnable dothis = new Runnable() {
			@Override
			public void run() {
				mWebView = new WebView(mContext);
				mWebView.setWebViewClient(new BBBWebViewClient());
				mWebView.loadUrl("http://www.game-ads.example/ads/show_ad.php?ad_id=" + adId + "&orientation=0");
				Log.d("libbtr2", "WebView created page load started");		
			}
		};
		mVG.post(dothis);
	}
	
	static public void showAd() {
		Runnable dothis = new Runnable() {
			@Override
			public void run() {
				// Lays the webview out over the bounds of the game view
				mVG.addView(mWebView);
				mWebView.layout(mVG.getGameView().getLeft(), mVG.getGameView().getTop(), mVG.getGameView().getRight(), mVG.getGameView().getBottom());
				
				setAdShown(true);
				Log.d("libbtr2", "Showing the WebView");
			}
		};
		mVG.post(dothis);
	}
	
	static public void destroyAd() {
		Runnable dothis = new Runnable() {
			@Override	
			public void run() {
				// Only remove the view if it is still attached to the view group
				if(mAdShown) {
					ViewGroup vg = (ViewGroup) mWebView.getParent();
					vg.removeView(mWebView);
				}
				setAdShown(false);
				
				if(mWebView != null){
					mWebView.destroy();
					mWebView = null;
				}
				Log.d("libbtr2", "Webview Killerated");
			}
		};
		mVG.post(dothis);
	}

	public static void setAdLoaded(boolean adLoaded) {
		mAdLoaded = adLoaded;
		BTRLib.setAndroidAdLoaded(adLoaded);
	}

	public static void setAdShown(boolean adShown) {
		mAdShown = adShown;
	}
}
