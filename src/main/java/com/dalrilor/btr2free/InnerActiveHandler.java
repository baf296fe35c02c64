/*
 * Serves an InnerActive ad through an AdWhirl layout. handle checks for a layout and the WebView
 * database, then creates the ad view and attaches a listener. A received ad is posted to the
 * layout's handler for display and rotation is rescheduled. A failure or a missing database rolls
 * over to the next network, and click and default-ad events are ignored.
 */
package com.dalrilor.btr2free;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.webkit.WebViewDatabase;

import com.adwhirl.AdWhirlLayout;
import com.inneractive.api.ads.InneractiveAdComponent;
import com.inneractive.api.ads.InneractiveAdEventsListener;
import com.inneractive.api.ads.InneractiveAdView;

public final class InnerActiveHandler
{
    private final AdWhirlLayout mAdWhirlLayout;
    private final Context mContext;

    public InnerActiveHandler(AdWhirlLayout layout, Context context)
    {
        mContext = context;
        mAdWhirlLayout = layout;
    }

    public void handle()
    {
        if (mAdWhirlLayout == null) {
            Log.e("libbtr2", "ERROR: No adwhirl layout in InnerActiveHandler::handle()");
        } else {
            WebViewDatabase webViewDB = WebViewDatabase.getInstance(mContext);
            // Without the WebView database no ad view is created, and AdWhirl moves straight to
            // the next network.
            if (webViewDB == null) {
                Log.e("libbtr2", "ERROR: Webcache is null");
                adwhirlRollover();
            } else {
                InneractiveAdView iaView = createAdView(mContext);
                iaView.setListener(new InneractiveAdEventsListener() {
                    @Override
                    public void inneractiveOnReceiveAd(final InneractiveAdView adView)
                    {
                        // The view is made visible before it is handed over. The layout's handler
                        // then shows it, and resetting the rollover plus the delayed rotation
                        // schedule the next ad.
                        adView.setVisibility(View.VISIBLE);
                        mAdWhirlLayout.handler.post(new AdWhirlLayout.ViewAdRunnable(mAdWhirlLayout, adView));
                        mAdWhirlLayout.adWhirlManager.resetRollover();
                        mAdWhirlLayout.rotateThreadedDelayed();
                    }

                    @Override
                    public void inneractiveOnFailedToReceiveAd(InneractiveAdView adView)
                    {
                        adwhirlRollover();
                    }

                    @Override
                    public void inneractiveOnClickAd(InneractiveAdView adView)
                    {
                    }

                    @Override
                    public void inneractiveOnReceiveDefaultAd(
                            InneractiveAdView adView) {
                    }
                });
            }
        }
    }

    /* Create the Ad View. */
    private InneractiveAdView createAdView(Context context) {
        String key = "YOUR_INNERACTIVE_APP_ID"; // Special key for InnerActive
        return InneractiveAdComponent.getAdView(context, key, (byte)0, 0);
    }

    /**
     * Shared by the missing-database path and the failed-ad callback so both advance AdWhirl the
     * same way.
     */
    private void adwhirlRollover()
    {
        mAdWhirlLayout.rollover();

        // Reset the rollover when no further ration is left
        if (mAdWhirlLayout.nextRation == null)
            mAdWhirlLayout.adWhirlManager.resetRollover();
    }
}
