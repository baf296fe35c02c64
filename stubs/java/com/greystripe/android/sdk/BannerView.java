/* Stand-in for the Greystripe banner view (an ad service, not rebuilt): there is no fill, so each refresh later reports a failed ad on the main looper. */
package com.greystripe.android.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class BannerView extends View {
    private final List<BannerListener> listeners = new ArrayList<BannerListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public BannerView(Context context) {
        super(context);
    }

    public void addListener(BannerListener listener) {
        listeners.add(listener);
    }

    public void refresh() {
        Log.d("BannerView", "refresh: no ad");
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (BannerListener listener : new ArrayList<BannerListener>(listeners)) {
                    listener.onFailedToReceiveAd(BannerView.this);
                }
            }
        });
    }
}
