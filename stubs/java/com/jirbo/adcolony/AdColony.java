/* Stand-in for the AdColony SDK (a video ad service, not rebuilt): configuration and lifecycle calls only log. */
package com.jirbo.adcolony;

import android.app.Activity;
import android.util.Log;

import java.util.Arrays;

public final class AdColony {
    private static final String TAG = "AdColony";

    public static void configure(Activity activity, String options, String appId, String... zoneIds) {
        Log.d(TAG, "configure " + options + " " + appId + " " + Arrays.toString(zoneIds));
    }

    public static void pause() {
        Log.d(TAG, "pause");
    }

    public static void resume(Activity activity) {
        Log.d(TAG, "resume");
    }
}
