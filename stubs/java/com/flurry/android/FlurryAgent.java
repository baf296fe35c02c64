/* Stand-in for the Flurry analytics SDK (an analytics service, not rebuilt): logs what it is given and hands out one shared AppCircle. */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";
    private static final AppCircle APP_CIRCLE = new AppCircle();

    public static void init(Context context, String apiKey) {
        Log.d(TAG, "init " + context + " " + apiKey);
    }

    public static void onStartSession(Context context, String apiKey) {
        Log.d(TAG, "onStartSession " + context + " " + apiKey);
    }

    public static void onEndSession(Context context) {
        Log.d(TAG, "onEndSession " + context);
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        Log.d(TAG, "logEvent " + eventId + " " + parameters);
    }

    public static AppCircle getAppCircle() {
        return APP_CIRCLE;
    }
}
