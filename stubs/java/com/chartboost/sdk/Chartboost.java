/* Stand-in for the Chartboost SDK (an ad service, not rebuilt): never has an ad, so every request is answered NO_AD_FOUND through the delegate set last. */
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

import com.chartboost.sdk.Model.CBError;

public final class Chartboost {
    private static final String TAG = "Chartboost";
    private static ChartboostDelegate delegate;

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        Log.d(TAG, "startWithAppId " + appId);
    }

    public static void setAutoCacheAds(boolean autoCache) {
    }

    public static void setImpressionsUseActivities(boolean useActivities) {
    }

    public static void setDelegate(ChartboostDelegate newDelegate) {
        delegate = newDelegate;
    }

    public static void cacheInterstitial(String location) {
        noAd("cacheInterstitial", location);
    }

    public static void showInterstitial(String location) {
        noAd("showInterstitial", location);
    }

    public static void showMoreApps(String location) {
        noAd("showMoreApps", location);
    }

    /** No ad is ever on screen, so the back press is never taken. */
    public static boolean onBackPressed() {
        return false;
    }

    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    private static void noAd(String call, String location) {
        Log.d(TAG, call + " " + location + ": no ad");
        if (delegate != null) {
            delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
        }
    }
}
