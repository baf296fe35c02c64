/* Stand-in for the InnerActive ad component (an ad service, not rebuilt): hands out ad views that never fill. */
package com.inneractive.api.ads;

import android.content.Context;
import android.util.Log;

public final class InneractiveAdComponent {
    public static InneractiveAdView getAdView(Context context, String appId, byte adType, int reloadTime) {
        Log.d("InneractiveAdComponent", "getAdView " + appId + " " + adType + " " + reloadTime);
        return new InneractiveAdView(context);
    }
}
