/*
 * Drives the game view and renderer of a set-up BTRActivity directly and checks the engine lines
 * logged under the libbtr2 tag. JUnit builds a new instance for each test, so the three fields
 * give each test its own activity. In each test, logged first waits for the line expected last.
 * has then checks the earlier lines, which must already be there by then.
 */
package com.dalrilor.btr2free;

import static com.dalrilor.btr2free.GameScreenTest.has;
import static com.dalrilor.btr2free.GameScreenTest.logged;
import static org.junit.Assert.*;

import android.hardware.Sensor;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {
    final ActivityController<BTRActivity> c = Robolectric.buildActivity(BTRActivity.class).setup();
    final BTRLayout layout = c.get().getMainLayout();
    final BTRGLView view = layout.getGameView();

    @Test
    public void touchesAndAccelerometerReachTheEngine() throws Exception {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_MOVE, 30, 40, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 2, MotionEvent.ACTION_UP, 50, 60, 0));
        // The gyroscope event goes in before the accelerometer one. Once accel(1.0, 2.0, 3.0) has
        // appeared, an earlier accel(9.0 line would already be logged too, so the final
        // assertFalse shows that non-accelerometer events are dropped.
        view.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE))
                .setValues(new float[] {9, 9, 9}).build());
        view.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[] {1, 2, 3}).build());
        assertTrue(logged("accel(1.0, 2.0, 3.0)"));
        assertTrue(has("touchDown(10.0, 20.0)") && has("touchMove(30.0, 40.0)") && has("touchUp(50.0, 60.0)"));
        assertFalse(has("accel(9.0"));
    }

    @Test
    public void surfaceCallbacksInitTheEngineFramesTickItAndDestroyKillsIt() throws Exception {
        BTRRenderer r = view.getRenderer();
        // The three callbacks run as one queued event on the GL thread, in the order a surface
        // delivers them: create, then size, then the first frame.
        view.queueEvent(() -> {
            r.onSurfaceCreated(null, null);
            r.onSurfaceChanged(null, 480, 800);
            r.onDrawFrame(null);
        });
        assertTrue(logged("tick()"));
        assertTrue(has("initGL()"));
        // The init line must carry the APK path and the 480x800 size passed above, followed by
        // 320.0 and 480.0.
        assertTrue(has("init(" + BTRLib.getInstance().getApkPath() + ", 480, 800, 320.0, 480.0)"));
        assertTrue(BTRLib.getInstance().isJniInititalized());
        // Pausing, stopping and destroying the activity must log kill() and clear the flag that
        // the surface callbacks set.
        c.pause().stop().destroy();
        assertTrue(logged("kill()"));
        assertFalse(BTRLib.getInstance().isJniInititalized());
    }

    @Test
    public void layoutPutsTheGameViewOverTheWholeScreen() {
        // EXACTLY specs force the layout to 480x800, so the check below requires the game view to
        // cover it edge to edge.
        layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 480, 800);
        assertEquals("0,0,480,800", view.getLeft() + "," + view.getTop() + "," + view.getRight() + "," + view.getBottom());
    }
}
