/*
 * Feeds a Greystripe banner into an AdWhirl layout. handle pushes the banner into the layout and
 * requests an ad. The banner's callbacks then make AdWhirl move to the next network on failure, or
 * schedule the next rotation on success.
 */
package com.dalrilor.btr2free;

import android.content.Context;
import android.util.Log;

import com.adwhirl.AdWhirlLayout;
import com.greystripe.android.sdk.BannerListener;
import com.greystripe.android.sdk.BannerView;

public final class GreystripeHandler implements BannerListener
{
    final private AdWhirlLayout mAdWhirlLayout;
    final private BannerView mBanner;

    public GreystripeHandler(AdWhirlLayout layout, Context context)
    {
        mAdWhirlLayout = layout;
        mBanner = new BannerView(context);
        mBanner.addListener(this);
    }

    public void handle()
    {
        if (mAdWhirlLayout == null) {
            Log.e("libbtr2", "ERROR: No adwhirl layout in GreystripeHandler::handle()\n");
        } else {
            mAdWhirlLayout.pushSubView(mBanner);
            mBanner.refresh();
        }
    }

    /** Defines callback method that GreyStripe calls when a failure to receive is encountered. */
    public void onFailedToReceiveAd (BannerView bannerView)   {
        mAdWhirlLayout.rollover();
        // Once no further ration remains, the rollover is reset so rotation can begin again
        // instead of stopping.
        if (mAdWhirlLayout.nextRation == null) {
            mAdWhirlLayout.adWhirlManager.resetRollover();
        }
    }

    /** Defines callback method that GreyStripe calls when a ad has been received. */
    public void onReceivedAd (BannerView bannerView)   {
        mAdWhirlLayout.adWhirlManager.resetRollover();
        mAdWhirlLayout.rotateThreadedDelayed();
    }
}
