/* Stand-in for the InnerActive ad events listener interface (an ad service, not rebuilt). */
package com.inneractive.api.ads;

public interface InneractiveAdEventsListener {
    void inneractiveOnReceiveAd(InneractiveAdView adView);

    void inneractiveOnFailedToReceiveAd(InneractiveAdView adView);

    void inneractiveOnClickAd(InneractiveAdView adView);

    void inneractiveOnReceiveDefaultAd(InneractiveAdView adView);
}
