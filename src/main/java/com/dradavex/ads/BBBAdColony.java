/*
 * Wraps AdColony video ads as a BBBNetwork driven by BBBMediator. onCreate must run first: it
 * builds the options string from the game version and store, copies the app and zone IDs from
 * AdsData, and configures the SDK on the UI thread. load builds an ad object for the zone and
 * reports success right away. show plays it, and the listener callbacks report start, failure or
 * dismissal to the mediator, then clear the ad.
 */
package com.dradavex.ads;

import android.util.Log;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyVideoAd;

public class BBBAdColony extends BBBNetwork implements AdColonyAdListener {

    private static final String LOG_TAG = "BBBAdColony";
    private static String mAppID;
    private static String mOptions;
    private static String mZoneId;
    private AdColonyVideoAd             mAd = null;

    @Override
    public void initReal(String action) {
        Log.d(LOG_TAG, "initAdColony");

    }

    @Override
    public void load(String action) {
        Log.d(LOG_TAG, "load");
        mAd = new AdColonyVideoAd (mZoneId).withListener(this);
        // Success is reported without waiting on the SDK, so whether a video is ready only shows
        // up when show runs.
        BBBMediator.loadSucceeded(this, "");
    }

    @Override
    public void show(String action) {
        Log.d(LOG_TAG, "show");
        if (mAd != null)
            mAd.show();
        else
            BBBMediator.showFailed(this, "");
    }

    public static void onCreate() {
        Log.d(LOG_TAG, "onCreate");
        mOptions = "version:" + BBBDeviceDataGrabber.getGameVersionName() + ",store:";
        mOptions += "google";

        mAppID = AdsData.AdColony.appId;
        mZoneId = AdsData.AdColony.zoneId;
        BBBAds.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdColony.configure( BBBAds.getActivity(), mOptions, mAppID, mZoneId );
            }
        });
    }

    public static void onPause() {
        Log.d(LOG_TAG, "onPause");
        AdColony.pause();
    }

    public static void onResume() {
        Log.d(LOG_TAG, "onResume");
        AdColony.resume( BBBAds.getActivity() );
    }

    @Override
    public void onAdColonyAdStarted(AdColonyAd ad) {
        Log.d( LOG_TAG, "ad shown for zone " + mZoneId );
        BBBMediator.showSucceeded(this,"");            
    }

    @Override
    public void onAdColonyAdAttemptFinished(AdColonyAd ad) {
        if (ad == null || ad.shown() == false) {
            Log.d( LOG_TAG, "ad failed to show for zone " + mZoneId );
            BBBMediator.showFailed(this,"");
        } else {
            Log.d( LOG_TAG, "ad dismissed for zone " + mZoneId );
            BBBMediator.dismissed(this,"");
        }
        // With the ad cleared, a later show without a fresh load reports a failure.
        mAd = null;
    }

}
