/* Stand-in for the Greystripe banner listener interface (an ad service, not rebuilt). */
package com.greystripe.android.sdk;

public interface BannerListener {
    void onFailedToReceiveAd(BannerView bannerView);

    void onReceivedAd(BannerView bannerView);
}
