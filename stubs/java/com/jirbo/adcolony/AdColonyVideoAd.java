/* Stand-in for an AdColony video ad (a video ad service, not rebuilt): there is no fill, so show() ends the attempt at once, unshown. */
package com.jirbo.adcolony;

import android.util.Log;

public class AdColonyVideoAd extends AdColonyAd {
    private static final String TAG = "AdColony";
    private final String zone;
    private AdColonyAdListener listener;

    public AdColonyVideoAd(String zone) {
        this.zone = zone;
    }

    public AdColonyVideoAd withListener(AdColonyAdListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        Log.d(TAG, "show " + zone + ": no ad");
        if (listener != null) {
            listener.onAdColonyAdAttemptFinished(this);
        }
    }
}
