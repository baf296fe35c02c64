/*
 * Collects device and app identifiers through the Android context from BBBAds and returns each one
 * URL-encoded as UTF-8, ready for a query string. Most getters wrap the lookup and the encoding in
 * a try block and return a fixed fallback, usually "unknown", instead of throwing. BBBAdColony
 * puts the game version name into its options string.
 */
package com.dradavex.ads;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.net.URLEncoder;

public class BBBDeviceDataGrabber {

    public static String getIMEI() {
        TelephonyManager teleManager = (TelephonyManager) BBBAds.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // Without the phone-state permission, and on Android 10 and later, getDeviceId throws
            String imei = teleManager.getDeviceId();
            if (imei != null) {
                // URLEncoder.encode with a named charset declares UnsupportedEncodingException,
                // and the catch below absorbs that too.
                return URLEncoder.encode(imei, "UTF-8");
            }
        } catch (Exception ignore) {
        }
        return "unknown";
    }

    public static String getAndroidID() {
        String androidId = Settings.Secure.getString(BBBAds.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId != null) {
            try {
                return URLEncoder.encode(androidId, "UTF-8");
            } catch (Exception ignore) {
            }
        }
        return "unknown";
    }

    public static String getAndroidAdvertisingID() {
        try {
            // getAdvertisingIdInfo blocks on Google Play services and throws when called on the
            // main thread or when those services are unavailable. Either case ends in the catch.
            AdvertisingIdClient.Info advertisingInfo = AdvertisingIdClient.getAdvertisingIdInfo(BBBAds.getContext());
            if (advertisingInfo != null) {
                String id = advertisingInfo.getId();
                // A null id makes encode throw a NullPointerException, which also leads to the
                // fallback ID.
                return URLEncoder.encode(id, "UTF-8");
            }
        }
        catch (Exception ex) {
            Log.d("BBBDeviceDataGrabber","Cannot get android advertising ID for this reason: " + ex.toString());
        }

        // Fall back to an all-zero ID
        return "00000000-0000-0000-0000-000000000000";
    }

    public static String getGameVersionName() {
        String m = "unknown";
        try {
            PackageInfo info = BBBAds.getContext().getPackageManager().getPackageInfo(BBBAds.getContext().getPackageName(), 0);
            // A null versionName throws here and leaves m as "unknown". In that case BBBAdColony
            // builds "version:unknown,store:google".
            m = URLEncoder.encode(info.versionName, "UTF-8");
        } catch (Exception ignored) {}

        return m;
    }

    public static String getGameVersionCode() {
        String m = "unknown";
        try {
            PackageInfo info = BBBAds.getContext().getPackageManager().getPackageInfo(BBBAds.getContext().getPackageName(), 0);
            // versionCode is an int, so 42 comes back as "42"; encoding leaves the digits
            // unchanged.
            m = URLEncoder.encode(Integer.toString(info.versionCode), "UTF-8");
        } catch (Exception ignored) {}

        return m;
    }

    public static String getOSVersion() {
        String m = "unknown";
        try {
            m = URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8");
        } catch (Exception ignored) {}

        return m;
    }

    public static String getDevice() {
        String m = "unknown";
        try {
            m = URLEncoder.encode(Build.DEVICE, "UTF-8");
        } catch (Exception ignored) {}

        return m;
    }

    public static String getModel() {
        String m = "unknown";
        try {
            m = URLEncoder.encode(Build.MODEL, "UTF-8");
        } catch (Exception ignored) {}

        return m;
    }

    public static String getUserLocation() {
        // Returns a fixed marker, with no lookup and no permission needed.
        return "not_yet_implemented";
    }
}
