/* Stand-in for the Flurry AppCircle callback interface (not rebuilt). */
package com.flurry.android;

public interface AppCircleCallback {
    void onAdsUpdated(CallbackEvent event);

    void onMarketAppLaunchError(CallbackEvent event);
}
