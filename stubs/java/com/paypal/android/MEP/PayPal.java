/* Stand-in for the PayPal MEP library (a payment service, not rebuilt): checkout opens the stand-in PayPalActivity, which never pays. */
package com.paypal.android.MEP;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public final class PayPal {
    private static final String TAG = "PayPal";
    private static PayPal instance;
    private String language;

    private PayPal() {
    }

    public static PayPal initWithAppID(Context context, String appId, int server) {
        Log.d(TAG, "initWithAppID " + appId + " " + server);
        if (instance == null) {
            instance = new PayPal();
        }
        return instance;
    }

    public static PayPal getInstance() {
        return instance;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * The style and textType arguments are ignored here, while PayPal MEP styles its button by
     * them.
     */
    public CheckoutButton getCheckoutButton(Context context, int style, int textType) {
        return new CheckoutButton(context);
    }

    public Intent checkout(PayPalPayment payment, Context context) {
        Log.d(TAG, "checkout " + payment + " (" + language + ")");
        return new Intent(context, PayPalActivity.class);
    }
}
