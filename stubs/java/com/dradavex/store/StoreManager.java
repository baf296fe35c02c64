/*
 * Stand-in for the connection to Google Play billing (a billing service, not rebuilt). It has no
 * store to talk to, so nothing is ever bought through it: a purchase result reaches the game only
 * through BTRActivity.onActivityResult, which a test calls itself.
 */
package com.dradavex.store;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class StoreManager {
    private final Context mContext;

    public StoreManager(Context context, Activity activity) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void onPause() {
        Log.d("StoreManager", "onPause: no billing service to disconnect");
    }

    public void onResume() {
        Log.d("StoreManager", "onResume: no billing service to connect");
    }
}
