package com.dalrilor.btr2free;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class BTRWebView extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
    	// URI used to identify the closing of the ad.
    	if (Uri.parse(url).getScheme().equals("closeAd")) {				
    		BTRLayout parent = (BTRLayout)view.getParent();
			parent.removeView(view);
			view.destroy();
			return false;
							
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			view.getContext().startActivity(intent);
			BTRLayout parent = (BTRLayout)view.getParent();
			parent.removeView(view);
			view.destroy();
			return true;
		}
    }
}
