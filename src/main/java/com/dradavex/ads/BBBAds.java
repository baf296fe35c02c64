package com.dradavex.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Entry point of the ads library: the game hands over its activity, which the networks, the news
 * flash and the device data grabber then use.
 */
public class BBBAds {
	private static Activity mActivity;

	// The layout and the game view are where banner placements would go; no network uses them.
	public static void init(Activity activity, RelativeLayout layout, View gameView) {
		Log.d("BBBAds", "init with " + activity);
		mActivity = activity;
	}

	public static Activity getActivity() {
		return mActivity;
	}

	public static Context getContext() {
		return mActivity;
	}
}
