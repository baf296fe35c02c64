/* Stand-in for the Miveto SDK ad listener interface (an ad service, not rebuilt). */
package com.miveto.sdk.utils;

public interface ASVAdListener {
    void adOpened(boolean success);

    void attemptingToFetchAd(String appId);

    void failedToReceiveAd(String error);

    void userClosedAd(boolean userInitiated);

    void userClickedThrough(boolean success);
}
