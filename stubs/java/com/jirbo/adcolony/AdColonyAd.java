/* Stand-in for an AdColony ad (a video ad service, not rebuilt): never shown. */
package com.jirbo.adcolony;

public class AdColonyAd {
    boolean shown;

    public boolean shown() {
        return shown;
    }
}
