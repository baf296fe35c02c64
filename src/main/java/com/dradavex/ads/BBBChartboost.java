/*
 * Adapts the Chartboost SDK to BBBNetwork so BBBMediator can cache and show its interstitials and
 * its more-apps list. onCreate starts the SDK with the AdsData keys and turns off automatic
 * caching, so only load decides when an interstitial is fetched. The other static methods pass
 * activity lifecycle events and back presses on to the SDK. load and show each install a fresh
 * delegate bound to this instance, and that delegate turns SDK callbacks into mediator calls:
 * loadSucceeded, loadFailed, showSucceeded, showFailed or dismissed.
 */
package com.dradavex.ads;

import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;

public class BBBChartboost extends BBBNetwork {

    private static String LOG_TAG = "BBBChartboost";
    private static String mAppID;
    private static String mSecretKey;

    @Override
    public void initReal(String action) {
        Log.d(LOG_TAG, "initChartboost");

    }

    @Override
    public void load(String action) {
        Log.d(LOG_TAG, "Custom fullscreen ad called!!!");
        // The keys stay null until onCreate has copied them, so a load before then fails at once
        // instead of calling an SDK that was never started.
        if( mAppID != null && mSecretKey != null ) {
            // Chartboost.setDelegate is a static call, so the delegate set most recently receives
            // the callbacks. Setting it here ties them to this instance.
            Chartboost.setDelegate( new MyChartboostDelegate(this));
            // Only an interstitial is cached, even when type is LIST. The more-apps content is
            // requested by show.
            Chartboost.cacheInterstitial(placement);
        } else {
            BBBMediator.loadFailed(this, "");
        }
    }

    @Override
    public void show(String action) {
        Chartboost.setDelegate( new MyChartboostDelegate(this));
        // LIST shows the more-apps page; any other type shows an interstitial. Both use the same
        // placement.
        if (type == AdType.LIST) {
            Log.d(LOG_TAG, "showOffers");
            Chartboost.showMoreApps(placement);
        } else {
            Log.d(LOG_TAG, "showInterstitial");
            Chartboost.showInterstitial(placement);
        }
    }

    public static void onCreate() {
        Log.d(LOG_TAG, "onCreate");

        mAppID = AdsData.Chartboost.appID;
        mSecretKey = AdsData.Chartboost.secretKey;
        Chartboost.startWithAppId(BBBAds.getActivity(), mAppID, mSecretKey);
        // With automatic caching off, an interstitial is fetched only when load calls
        // cacheInterstitial.
        Chartboost.setAutoCacheAds(false);
        Chartboost.setImpressionsUseActivities(true);
        Chartboost.onCreate(BBBAds.getActivity());
    }

    public static void onStart() {
        Log.d(LOG_TAG, "onStart");

        Chartboost.onStart(BBBAds.getActivity());
    }

    public static void onResume() {
        Log.d(LOG_TAG, "onResume");
        Chartboost.onResume(BBBAds.getActivity());
    }

    public static void onPause() {
        Log.d(LOG_TAG, "onPause");
        Chartboost.onPause(BBBAds.getActivity());
    }

    public static void onDestroy() {
        Log.d(LOG_TAG, "onDestroy");
        Chartboost.onDestroy(BBBAds.getActivity());
    }

    public static void onStop() {
        Log.d(LOG_TAG, "onStop");
        Chartboost.onStop(BBBAds.getActivity());
    }

    public static boolean onBackPressed() {
        Log.d(LOG_TAG, "onBackPressed");
		// Passes on the SDK's answer, so the caller can tell whether an open ad consumed the back
		// press.
		return Chartboost.onBackPressed();
    }

    /**
     * Static nested class that keeps an explicit reference to the network, so each callback
     * reports on the instance that installed it.
     */
    private static class MyChartboostDelegate extends ChartboostDelegate {

        BBBChartboost inst;

        public MyChartboostDelegate(BBBChartboost network) {
            inst = network;
        }

        /**
         * The should* methods all return true, so the delegate never blocks a request or display.
         */
        @Override
        public boolean shouldRequestInterstitial(String location) {
            return true;
        }

        @Override
        public boolean shouldDisplayInterstitial(String location) {
            return true;
        }

        @Override
        public void didCacheInterstitial(String location) {
            Log.d(LOG_TAG, "mChartboostDelegate didCacheInterstitial " + location);
            BBBMediator.loadSucceeded(inst, "");
        }

        @Override
        public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
            Log.d(LOG_TAG, "mChartboostDelegate didFailToLoadInterstitial " + location + " : " + error.toString());
            BBBMediator.loadFailed(inst, "");
        }

        @Override
        public void didDismissInterstitial(String location) {
            Log.d(LOG_TAG, "mChartboostDelegate didDismissInterstitial " + location);
            BBBMediator.dismissed(inst,"");
        }

        /**
         * Close only logs. The mediator learns that an interstitial ended through
         * didDismissInterstitial.
         */
        @Override
        public void didCloseInterstitial(String location) {
            Log.d(LOG_TAG, "mChartboostDelegate didCloseInterstitial " + location);
        }

        @Override
        public void didClickInterstitial(String location) {
            Log.d(LOG_TAG, "mChartboostDelegate didClickInterstitial " + location);
        }

        public void didShowInterstitial(String location) {
            Log.d(LOG_TAG, "mChartboostDelegate didShowInterstitial " + location);
            BBBMediator.showSucceeded(inst, "");
        }

        public boolean shouldDisplayLoadingViewForMoreApps() {
            return true;
        }

        public boolean shouldRequestMoreApps() {
            return true;
        }

        /**
         * More-apps callbacks only log, except those that report a show, its failure or its
         * dismissal.
         */
        public void didCacheMoreApps() {
            Log.d(LOG_TAG,"mChartboostDelegate didCacheMoreApps");
        }

        public boolean shouldDisplayMoreApps() {
            return true;
        }

        /**
         * Reported as showFailed rather than loadFailed, because the more-apps content is
         * requested from show, not load.
         */
        public void didFailToLoadMoreApps(CBError.CBImpressionError error) {
            Log.d(LOG_TAG,"mChartboostDelegate didFailToLoadMoreApps");
            BBBMediator.showFailed(inst, "");
        }

        public void didDismissMoreApps() {
            Log.d(LOG_TAG,"mChartboostDelegate didDismissMoreApps");
            BBBMediator.dismissed(inst, "");
        }

        public void didCloseMoreApps() {
            Log.d(LOG_TAG,"mChartboostDelegate didCloseMoreApps");
        }

        public void didClickMoreApps() {
            Log.d(LOG_TAG,"mChartboostDelegate didClickMoreApps");
        }

        public void didShowMoreApps() {
            Log.d(LOG_TAG,"mChartboostDelegate didShowMoreApps");
            BBBMediator.showSucceeded(inst, "");
        }

        public boolean shouldRequestInterstitialsInFirstSession() {
            return true;
        }

        public void didFailToLoadUrl(String url) {
            Log.d(LOG_TAG,"mChartboostDelegate didFailToLoadUrl: " + url);
        }

        public boolean setShouldPauseClickForConfirmation(boolean shouldPause) {
            return false;
        }

        @Override
        public void didFailToRecordClick(String url, CBError.CBClickError error) {
            Log.d(LOG_TAG,"mChartboostDelegate didFailToRecordClick: " + url);
        }
    }



}
