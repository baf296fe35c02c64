/*
 * Intercepts every link the web view tries to load. A closeAd URI only closes the view; any other
 * URL is opened in an external app, and then the view is removed from its BTRLayout parent and
 * destroyed.
 */
package com.dalrilor.btr2free;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class BTRWebView extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
    	// URI used to identify the closing of the ad.
    	if (Uri.parse(url).getScheme().equals("closeAd")) {				
    		// The scheme match is exact and case-sensitive, and the view must be a direct child of
    		// a BTRLayout or the cast throws.
    		BTRLayout parent = (BTRLayout)view.getParent();
			parent.removeView(view);
			view.destroy();
			return true;
							
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			try {
				view.getContext().startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Log.e("libbtr2", "No app opens " + url);
			}
			BTRLayout parent = (BTRLayout)view.getParent();
			parent.removeView(view);
			view.destroy();
			// Both branches return true, so the WebView itself never loads the URL.
			return true;
		}
    }
}
