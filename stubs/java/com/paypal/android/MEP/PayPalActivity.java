/* Stand-in for the PayPal MEP checkout screen (a payment service, not rebuilt): no payment is made, so it answers RESULT_CANCELED and closes. */
package com.paypal.android.MEP;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class PayPalActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("PayPal", "checkout: not paid");
        setResult(RESULT_CANCELED);
        finish();
    }
}
