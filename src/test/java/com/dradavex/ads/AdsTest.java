/*
 * Tests the ads mediated by BBBMediator: an interstitial waterfall across networks, lifecycle
 * calls reaching network hooks, the NewsFlash house ad against a local HTTP server, and device
 * data. Each class logs under its own tag, and start clears the log after setup so only the test's
 * own lines remain. The NewsFlash test points the static baseURL at the local server and queues
 * AsyncTasks on a PausedExecutorService. run therefore drains that executor and then the main
 * looper before each check, and the finally block restores the URL and the static busy flag.
 */
package com.dradavex.ads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrilor.btr2free.BTRActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * The expected load lines in order: each network is tried in turn, the first two fail and the
     * third loads.
     */
    private static final String[] LOAD = {"Loading interstitial from Chartboost", "Chartboost failed to load interstitial: ",
            "Loading interstitial from NativeX", "NativeX failed to load interstitial: ",
            "Loading interstitial from AdColony", "AdColony loaded interstitial: "};

    private static List<String> log(String tag) {
        List<String> r = new ArrayList<>();
        for (ShadowLog.LogItem i : ShadowLog.getLogsForTag(tag)) r.add(i.msg);
        return r;
    }

    private static BTRActivity start() {
        BTRActivity a = Robolectric.buildActivity(BTRActivity.class).setup().get();
        ShadowLog.clear();
        return a;
    }

    @Test
    public void interstitialWaterfallFallsToAdColonyAndDropsItAfterFailedShow() {
        start();
        BBBMediator.load("interstitial");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(LOAD), log("BBBMediator"));
        ShadowLog.clear();
        assertTrue(BBBMediator.show("interstitial"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Showing interstitial from AdColony", "AdColony failed to show interstitial: "), log("BBBMediator"));
        // After its show fails, the network is dropped, so a second show finds nothing and returns
        // false.
        assertFalse(BBBMediator.show("interstitial"));
    }

    @Test
    public void lifecycleReachesNetworkHooksAndBackOpensExitPrompt() {
        ActivityController<BTRActivity> c = Robolectric.buildActivity(BTRActivity.class).setup();
        c.get().onBackPressed();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        assertEquals(c.get().getString(com.dalrilor.btr2free.R.string.exit_prompt_text), shadowOf(d).getMessage().toString());
        c.pause().resume().pause().stop();
        // BBBChartboost must also record onStart, onBackPressed and onStop, while BBBAdColony
        // records only create, resume and pause.
        assertEquals(Arrays.asList("initChartboost", "onCreate", "onStart", "onResume", "onBackPressed", "onPause", "onResume", "onPause", "onStop"), log("BBBChartboost"));
        assertEquals(Arrays.asList("initAdColony", "onCreate", "onResume", "onPause", "onResume", "onPause"), log("BBBAdColony"));
    }

    @Test
    public void newsFlashPreloadsShowsClosesAndFailsOnPageOrServerError() throws Exception {
        // A one-element array lets the handler lambda read a status that the test changes later.
        int[] status = {200};
        AtomicInteger requests = new AtomicInteger();
        StringBuilder body = new StringBuilder();
        HttpServer srv = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        srv.createContext("/", x -> {
            requests.incrementAndGet();
            // The body is reset on each request, so the assertions see only the latest request's
            // form data.
            body.setLength(0);
            body.append(new String(x.getRequestBody().readAllBytes()));
            byte[] b = "{\"url\":\"http://127.0.0.1/nf\",\"additional_data\":\"k=v\"}".getBytes();
            // A status of 200 sends the JSON with its length. Any other status passes -1, which
            // means no response body.
            x.sendResponseHeaders(status[0], status[0] == 200 ? b.length : -1);
            try (OutputStream o = x.getResponseBody()) { if (status[0] == 200) o.write(b); }
        });
        srv.start();
        Field f = BBBNewsFlashActivity.class.getDeclaredField("baseURL");
        f.setAccessible(true);
        Object old = f.get(null);
        f.set(null, "http://127.0.0.1:" + srv.getAddress().getPort() + "/ad");
        PausedExecutorService ex = new PausedExecutorService();
        // AsyncTasks now wait on ex instead of running at once; run executes them, then idles the
        // main looper.
        ShadowPausedAsyncTask.overrideExecutor(ex);
        try {
            // busy is static, so it is reset before and after the test.
            BBBNewsFlashActivity.busy = false;
            BTRActivity a = start();
            // Two passes: close=1 closes through the button's label, close=0 through back. Both
            // must finish the activity, log exactly one dismissal and leave nothing to show.
            for (int close = 1; close >= 0; close--) {
                BBBMediator.load("more_games");
                run(ex);
                // The POST body must start with the placement and end with the androidAdID
                // parameter.
                assertTrue(body.toString(), body.toString().startsWith("placement=more_games&")
                        && body.toString().endsWith("&androidAdID=00000000-0000-0000-0000-000000000000"));
                assertTrue(BBBMediator.show("more_games"));
                Intent i = shadowOf(a).getNextStartedActivity();
                assertEquals(BBBNewsFlashActivity.class.getName(), i.getComponent().getClassName());
                ActivityController<BBBNewsFlashActivity> nc = Robolectric.buildActivity(BBBNewsFlashActivity.class, i).setup();
                BBBNewsFlashActivity nf = nc.get();
                String url = shadowOf((BBBNewsFlashView) nf.findViewById(R.id.newsflash_adview)).getLastLoadedUrl();
                // The loaded URL is the server's url with width, height and the additional_data
                // appended as query parameters.
                assertTrue(url, url.matches("http://127\\.0\\.0\\.1/nf\\?width=\\d+&height=\\d+&k=v"));
                ShadowLog.clear();
                if (close == 1) tapCloseThroughItsLabel(nf); else nf.onBackPressed();
                assertTrue(nf.isFinishing());
                nc.pause();
                // The dismissal line is checked only after the activity pauses and the queued work
                // drains.
                run(ex);
                assertEquals(Arrays.asList("NewsFlash dismissed more_games: "), log("BBBMediator"));
                assertFalse(BBBMediator.show("more_games"));
            }
            BBBMediator.load("more_games");
            run(ex);
            // After a fresh load, the preloader gets an error and then page-finished. No new
            // request may follow, and show must stay false.
            int sent = requests.get();
            Field p = BBBNewsFlashActivity.class.getDeclaredField("preloader");
            p.setAccessible(true);
            BBBNewsFlashView pre = (BBBNewsFlashView) p.get(null);
            shadowOf(pre).getWebViewClient().onReceivedError(pre, -2, "unreachable", shadowOf(pre).getLastLoadedUrl());
            shadowOf(pre).getWebViewClient().onPageFinished(pre, shadowOf(pre).getLastLoadedUrl());
            run(ex);
            assertEquals(sent, requests.get());
            assertFalse(BBBMediator.show("more_games"));
            // A 500 reply must log exactly one failed-to-load line and leave nothing to show.
            status[0] = 500;
            ShadowLog.clear();
            BBBMediator.load("more_games");
            run(ex);
            assertEquals(1, Collections.frequency(log("BBBMediator"), "NewsFlash failed to load more_games: "));
            assertFalse(BBBMediator.show("more_games"));
            ShadowLog.clear();
            // showHouseAd with nothing loaded must log a single failed-to-show line for the
            // placement.
            BBBNewsFlashActivity.showHouseAd(BBBNewsFlashActivity.mediatedNetwork, "level=3");
            run(ex);
            assertEquals(Arrays.asList("NewsFlash failed to show more_games: "), log("BBBMediator"));
        } finally {
            // Runs even if an assertion failed, so later tests see the original URL, a cleared
            // busy flag and a stopped server.
            f.set(null, old);
            BBBNewsFlashActivity.busy = false;
            srv.stop(0);
        }
    }

    // The close button shows a word laid over it; a tap on that word still reaches the button
    private static void tapCloseThroughItsLabel(BBBNewsFlashActivity nf) {
        View close = nf.findViewById(R.id.close_button);
        ViewGroup parent = (ViewGroup) close.getParent();
        TextView label = (TextView) parent.getChildAt(parent.indexOfChild(close) + 1);
        // The label must be the button's next sibling, start at the same left and top, and have
        // text.
        assertTrue(label.getText().length() > 0 && label.getLeft() == close.getLeft() && label.getTop() == close.getTop());
        int[] at = new int[2];
        // The touch goes to the decor view at the button's centre in window coordinates, where the
        // label lies over the button, so the button must receive the tap through the label.
        close.getLocationInWindow(at);
        View decor = nf.getWindow().getDecorView();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            decor.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + close.getWidth() / 2f, at[1] + close.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void run(PausedExecutorService ex) {
        ex.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deviceDataComesFromTheDevice() {
        BTRActivity a = start();
        // Version name and code are expected as 1.0 and 1, and the OS version must equal
        // Build.VERSION.RELEASE.
        assertEquals("1.0", BBBDeviceDataGrabber.getGameVersionName());
        assertEquals("1", BBBDeviceDataGrabber.getGameVersionCode());
        assertEquals(Build.VERSION.RELEASE, BBBDeviceDataGrabber.getOSVersion());
        assertEquals("00000000-0000-0000-0000-000000000000", BBBDeviceDataGrabber.getAndroidAdvertisingID());
        assertEquals("unknown", BBBDeviceDataGrabber.getIMEI());
        // A device id containing a space and a slash must come back form-encoded as 35+1%2F2.
        // Without the phone-state permission, the result falls back to unknown.
        shadowOf((TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("35 1/2");
        assertEquals("35+1%2F2", BBBDeviceDataGrabber.getIMEI());
        shadowOf((TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        assertEquals("unknown", BBBDeviceDataGrabber.getIMEI());
    }
}
