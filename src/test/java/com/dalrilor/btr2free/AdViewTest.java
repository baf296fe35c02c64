/*
 * Checks BBBAdView against a running BTRActivity: the ad page url built from the id, placement of
 * the web view over the game view's bounds, and removal when a link is followed. It also checks
 * that a page load that reported an error is not counted as loaded.
 */
package com.dalrilor.btr2free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AdViewTest {
    @Test
    public void adViewShowsOverGameViewAndLinksCloseIt() {
        BTRActivity a = Robolectric.buildActivity(BTRActivity.class).setup().get();
        BTRLayout l = a.getMainLayout();
        View g = l.getGameView();
        // Both a closead link and an ordinary http link must close the ad, leaving the layout with
        // its one other child.
        for (String link : new String[] {"closead://x", "http://shop.example/x"}) {
            BBBAdView.loadAd(7);
            shadowOf(Looper.getMainLooper()).idle();
            WebView wv = ReflectionHelpers.getStaticField(BBBAdView.class, "mWebView");
            assertEquals("http://www.game-ads.example/ads/show_ad.php?ad_id=7&orientation=0", shadowOf(wv).getLastLoadedUrl());
            Rect frame = new Rect();
            wv = new WebView(a) { // Robolectric's WebView keeps no frame: record the one it is given
                @Override protected boolean setFrame(int left, int top, int right, int bottom) {
                    frame.set(left, top, right, bottom);
                    return true;
                }
            };
            // showAd() attaches whatever mWebView holds, so the recording view is the one placed.
            ReflectionHelpers.setStaticField(BBBAdView.class, "mWebView", wv);
            BBBAdView.showAd();
            shadowOf(Looper.getMainLooper()).idle();
            assertSame(l, wv.getParent());
            assertFalse(frame.isEmpty());
            // The ad must take exactly the game view's rectangle.
            assertEquals(new Rect(g.getLeft(), g.getTop(), g.getRight(), g.getBottom()), frame);
            assertTrue(new BBBWebViewClient().shouldOverrideUrlLoading(wv, link));
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(wv.getParent());
            assertEquals(1, l.getChildCount());
        }
        BBBAdView.loadAd(8);
        shadowOf(Looper.getMainLooper()).idle();
        WebView wv = ReflectionHelpers.getStaticField(BBBAdView.class, "mWebView");
        shadowOf(wv).getWebViewClient().onReceivedError(wv, -2, "unreachable", shadowOf(wv).getLastLoadedUrl());
        shadowOf(wv).getWebViewClient().onPageFinished(wv, shadowOf(wv).getLastLoadedUrl());
        assertFalse("an ad page that failed is not loaded", ReflectionHelpers.<Boolean>getStaticField(BBBAdView.class, "mAdLoaded"));
        // The first activity started must be the view of the http link, so following the closead
        // link, which came first, starts none.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(Uri.parse("http://shop.example/x"), i.getData());
    }
}
