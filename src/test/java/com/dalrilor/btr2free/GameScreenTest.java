/*
 * Exercises the game screen's menu, back-key exit prompt, browser prompts, toasts and
 * pause/resume, each test on a new BTRActivity. start brings the activity up, drains the GL thread
 * with flush and then clears the log, so each test sees only its own engine lines. logged polls
 * the libbtr2 tag, while has checks it once. stopRequested reads the renderer's private
 * mRequestStop flag by reflection, which shows whether an exit reached the rendering thread. idle
 * and click run pending main-looper work, so dialog and toast effects exist before the assertions.
 */
package com.dalrilor.btr2free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.Toast;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {
    ActivityController<BTRActivity> c;
    BTRActivity a;
    BTRGLView view;

    @Before
    public void start() throws Exception {
        c = Robolectric.buildActivity(BTRActivity.class).setup();
        a = c.get();
        view = a.getMainLayout().getGameView();
        flush(view);
        ShadowLog.clear();
    }

    // Waits up to 2 s for an engine log line starting with the prefix.
    static boolean logged(String prefix) throws InterruptedException {
        // 400 passes with a 5 ms sleep each make the 2 s limit. Every pass rescans all lines under
        // the tag, so a line logged before the call, and not cleared since, also counts.
        for (int i = 0; i < 400; i++) {
            for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("libbtr2")) if (l.msg.startsWith(prefix)) return true;
            Thread.sleep(5);
        }
        return false;
    }

    // Runs everything the GL thread has queued so far.
    static void flush(BTRGLView v) throws InterruptedException {
        // Queued events run in order on the GL thread, so once this marker appears, every event
        // queued before it has run.
        v.queueEvent(() -> Log.d("libbtr2", "flushed"));
        assertTrue(logged("flushed"));
    }

    static boolean has(String prefix) {
        return ShadowLog.getLogsForTag("libbtr2").stream().anyMatch(l -> l.msg.startsWith(prefix));
    }

    boolean stopRequested() throws Exception {
        // The flag is private, so it is read through getDeclaredField, which finds only fields
        // that BTRRenderer itself declares.
        Field f = BTRRenderer.class.getDeclaredField("mRequestStop");
        f.setAccessible(true);
        return f.getBoolean(view.getRenderer());
    }

    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    static void click(int button) {
        // Presses a button on the most recently created dialog, then idles the main looper so its
        // click handler and the dismissal have run before the caller asserts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    @Test
    public void menuPausesAndOffersResumeThatResumesAndExitThatStopsAndFinishes() throws Exception {
        a.openOptionsMenu();
        // Opening the menu alone must pause the engine with pause(true, true).
        assertTrue(logged("pause(true, true)"));
        Menu m = shadowOf(a).getOptionsMenu();
        // Joining both titles into one string checks the item order (resume first) and the text in
        // a single assertion.
        assertEquals(a.getString(R.string.resume_text) + a.getString(R.string.exit_text), "" + m.getItem(0).getTitle() + m.getItem(1).getTitle());
        m.performIdentifierAction(BTRActivity.MENU_ID_RESUME, 0);
        assertTrue(logged("pause(false, true)"));
        // Resume may only unpause: neither finishing nor a stop request may follow.
        assertFalse(a.isFinishing() || stopRequested());
        m.performIdentifierAction(BTRActivity.MENU_ID_EXIT, 0);
        assertTrue(a.isFinishing() && stopRequested());
    }

    @Test
    public void backAndBackKeyOpenExitPromptWhoseNoCancelsAndYesFinishes() throws Exception {
        a.onBackPressed();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        // The negative button dismisses the prompt without finishing. KEYCODE_BACK then shows the
        // same dialog instance again, and onKeyDown must return true.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(prompt.isShowing() || a.isFinishing());
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(prompt.isShowing());
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(a.isFinishing() && stopRequested());
    }

    @Test
    public void feedbackAndProductsPromptsOpenTheBrowserOnAgree() {
        // The positive button of each prompt must start an ACTION_VIEW intent, and the two intents
        // must carry different URIs.
        BTRLib.getInstance().showSourcenextFeedback();
        click(DialogInterface.BUTTON_POSITIVE);
        Intent feedback = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, feedback.getAction());
        BTRLib.getInstance().showSourcenextProducts();
        click(DialogInterface.BUTTON_POSITIVE);
        Intent products = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, products.getAction());
        assertNotEquals(feedback.getData(), products.getData());
    }

    @Test
    public void postMessageFromAnyThreadShowsAToastThatTheNextReplaces() throws Exception {
        // Posting from another thread, joined before idle, shows that postMessage hands the toast
        // to the main looper.
        Thread t = new Thread(() -> BTRLib.getInstance().postMessage("one"));
        t.start();
        t.join();
        idle();
        assertEquals("one", ShadowToast.getTextOfLatestToast());
        Toast first = ShadowToast.getLatestToast();
        BTRLib.getInstance().postMessage("two");
        idle();
        // assertSame shows that the second message reuses the first Toast object and changes its
        // text.
        assertSame(first, ShadowToast.getLatestToast());
        assertEquals("two", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pauseStopsGameAndSoundsAndResumeFollowsFocusRules() throws Exception {
        // The game view itself is the sensor listener, so hasListener(view) tracks whether the
        // screen receives sensor events.
        ShadowSensorManager sensors = shadowOf(a.getSystemService(SensorManager.class));
        assertTrue(sensors.hasListener(view));
        BTRLib.getInstance().postMessage("hi");
        idle();
        c.pause();
        assertTrue(logged("pause(true, true)"));
        assertTrue(logged("Rendering/Game (" + view.getRenderer() + ") thread paused"));
        assertFalse(sensors.hasListener(view));
        // A toast still showing must be cancelled on pause.
        assertTrue(shadowOf(ShadowToast.getLatestToast()).isCancelled());
        c.resume();
        assertTrue(sensors.hasListener(view));
        assertTrue(logged("Rendering/Game (" + view.getRenderer() + ") thread resumed"));

        // Resuming while the window has no focus must not register sensors; regaining focus does,
        // as the next check shows.
        c.windowFocusChanged(false).pause().resume();
        assertFalse(sensors.hasListener(view));
        c.windowFocusChanged(true);
        assertTrue(sensors.hasListener(view));

        // Flushing and clearing first leaves only what a focus loss and regain produce. With the
        // activity resumed, they must neither pause nor resume the rendering thread.
        flush(view);
        ShadowLog.clear();
        c.windowFocusChanged(false).windowFocusChanged(true);
        flush(view);
        assertFalse(has("Rendering/Game"));
    }
}
