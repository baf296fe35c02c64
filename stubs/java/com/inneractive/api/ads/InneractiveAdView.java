/* Stand-in for the InnerActive ad view (an ad service, not rebuilt): there is no fill, so setting a listener later reports a failed ad on the main looper. */
package com.inneractive.api.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class InneractiveAdView extends View {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private InneractiveAdEventsListener listener;

    public InneractiveAdView(Context context) {
        super(context);
    }

    public void setListener(InneractiveAdEventsListener newListener) {
        listener = newListener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.inneractiveOnFailedToReceiveAd(InneractiveAdView.this);
                }
            }
        });
    }
}
