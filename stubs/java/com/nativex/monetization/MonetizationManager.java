/* Stand-in for the NativeX SDK (an ad service, not rebuilt): keeps a session flag; a fetch answers NO_AD and a show answers ERROR, later on the main looper as the service's answers come back. */
package com.nativex.monetization;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.nativex.monetization.enums.AdEvent;
import com.nativex.monetization.listeners.OnAdEvent;

public final class MonetizationManager {
    private static final String TAG = "MonetizationManager";
    private static boolean initialized;

    public static void createSession(Context context, ApplicationInputs inputs, Object sessionListener) {
        Log.d(TAG, "createSession " + inputs);
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void fetchAd(Activity activity, String placement, OnAdEvent listener) {
        Log.d(TAG, "fetchAd " + placement + ": no ad");
        if (listener != null) {
            answer(listener, AdEvent.NO_AD, "No ad available for " + placement);
        }
    }

    /**
     * Unlike the NativeX SDK, which can display a fetched ad, this stub always answers ERROR.
     */
    public static void showAd(Activity activity, String placement, OnAdEvent listener) {
        Log.d(TAG, "showAd " + placement + ": nothing fetched");
        if (listener != null) {
            answer(listener, AdEvent.ERROR, "No ad fetched for " + placement);
        }
    }

    public static void release() {
        Log.d(TAG, "release");
        initialized = false;
    }

    public static void disableLegacyDeviceIdentifiers(boolean disable) {
    }

    /**
     * Empty here; the NativeX SDK uses this flag to switch its logging on or off.
     */
    public static void enableLogging(boolean enable) {
    }

    private static void answer(final OnAdEvent listener, final AdEvent event, final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onEvent(event, message);
            }
        });
    }
}
