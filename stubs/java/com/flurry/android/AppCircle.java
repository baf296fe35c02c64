/* Stand-in for the Flurry AppCircle offer service (not rebuilt): starts with no offers; accepting an offer only logs it. */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class AppCircle {
    private static final String TAG = "AppCircle";

    /** Offers on hand; empty unless a test adds some. */
    public final List<Offer> offers = new ArrayList<Offer>();
    private final Map<String, String> cookies = new LinkedHashMap<String, String>();
    private AppCircleCallback callback;

    AppCircle() {
    }

    public void setAppCircleCallback(AppCircleCallback callback) {
        this.callback = callback;
    }

    public boolean hasAds() {
        return !offers.isEmpty();
    }

    public List<Offer> getAllOffers(String hook) {
        return new ArrayList<Offer>(offers);
    }

    public void clearUserCookies() {
        cookies.clear();
    }

    public void addUserCookie(String key, String value) {
        cookies.put(key, value);
    }

    public void acceptOffer(Context context, long offerId) {
        Log.d(TAG, "acceptOffer " + offerId + " " + cookies);
    }
}
