/* Stand-in for the AdWhirl mediation layout (an ad mediation service, not rebuilt): holds one ad view; there is never a further ration to roll over to. */
package com.adwhirl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

public class AdWhirlLayout extends RelativeLayout {
    private static final String TAG = "AdWhirlLayout";

    /** The next ad network to try; null: none left. */
    public Object nextRation = null;
    public final AdWhirlManager adWhirlManager = new AdWhirlManager();
    public final Handler handler = new Handler(Looper.getMainLooper());

    public AdWhirlLayout(Context context) {
        super(context);
    }

    public void rollover() {
        Log.d(TAG, "rollover: no further ration");
        removeAllViews();
    }

    public void pushSubView(View view) {
        removeAllViews();
        addView(view);
    }

    public void rotateThreadedDelayed() {
        Log.d(TAG, "rotateThreadedDelayed");
    }

    public static class ViewAdRunnable implements Runnable {
        private final AdWhirlLayout layout;
        private final View view;

        public ViewAdRunnable(AdWhirlLayout layout, View view) {
            this.layout = layout;
            this.view = view;
        }

        @Override
        public void run() {
            layout.pushSubView(view);
        }
    }
}
