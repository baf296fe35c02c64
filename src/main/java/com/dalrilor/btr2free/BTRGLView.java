package com.dalrilor.btr2free;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Draws through BTRRenderer and forwards touch and accelerometer input to it. Every renderer call
 * goes through queueEvent, so it runs on the GL thread, never on the caller's thread.
 */
class BTRGLView extends GLSurfaceView implements SensorEventListener {

    // The renderer handles all GL operations
    private final BTRRenderer mRenderer;

    //Sensor Handling
    private final SensorManager mSensorManager;
    private final Sensor mAccelerometer;

    public BTRGLView(Context context) {

        // Always call default constructor for this object
        super(context);
        Log.d("libbtr2", "GLView Created ...");

        // Make sure the screen doesn't dim or go to sleep
        setKeepScreenOn(true);

        // Set up for the sensors
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor returns null on devices without an accelerometer.
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        
        // Create our renderer object
        mRenderer = new BTRRenderer(context);

        // Set our renderer
        setRenderer(mRenderer);
    }

    /**
     * Get the renderer used by this view
     */

    public BTRRenderer getRenderer() {
        return mRenderer;
    }


    /**
     * Queue a task to handle user requested pause
     */
    public void requestPause(final boolean withMenu) {
        // pauseGame runs on the GL thread, so it cannot overlap a draw call.
        queueEvent(new Runnable() {
            public void run() {
                mRenderer.pauseGame(withMenu);
            }
        });
    }

    /**
     * Queue a task to handle user requested resume
     */
    public void requestResume(final boolean withMenu) {
        queueEvent(new Runnable() {
            public void run() {
                mRenderer.resumeGame(withMenu);
            }
        });
    }

    /**
     * Pause the view, stop sensor updates and notify the renderer
     */
    @Override
    public void onPause() {

        Log.d("libbtr2", "GLView onPause() ...");

        // Always call default onPause
        super.onPause();

        // Unregister for sensor event handling
        mSensorManager.unregisterListener(this);
        
        // Sensors are already unregistered, so no accelerometer events are queued after the pause.
        queueEvent(new Runnable() {
            public void run() {
                mRenderer.onPause();
            }
        });
    }

    /**
     * Resume the view, start sensor updates and notify the renderer
     */
    @Override
    public void onResume() {

        Log.d("libbtr2", "GLView onResume() ...");

        // Always call default onResume
        super.onResume();

        // Register for sensor event handling
        mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_GAME);

        // Sensors are registered before the renderer's resume is queued.
        queueEvent(new Runnable() {
            public void run() {
                mRenderer.onResume();
            }
        });
    }

    /**
     * Queues the renderer's destroy and waits briefly for it to run.
     */
    public void onDestroy() {

        Log.d("libbtr2", "GLView onDestroy() ...");

        queueEvent(new Runnable() {
            public void run() {
                mRenderer.onDestroy();
            }
        });
        
        // Give the renderer time to process the destroy.
        try {
            // A fixed wait, not a completion signal. This returns whether or not
            // mRenderer.onDestroy has run, and an interrupt ends the wait early.
            Thread.sleep(200);
        } catch (InterruptedException e) {
            // eat it
        }
    }

    /**
     * Log key presses
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("libbtr2", "Got key '" + keyCode + "' down\n" );   
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Need to override this for symmetry
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.d("libbtr2", "Got key '" + keyCode + "' up\n" );    
        return super.onKeyUp(keyCode, event);
    }
    
    /**
     * Process touch events
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        
        // getAction is not masked, so multi-touch pointer actions carry an index and fall to the
        // default handler. Only these three reach the renderer, with the first pointer's
        // coordinates.
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_MOVE: 
            // Values are copied out because the MotionEvent is recycled once this method returns
            // and must not be read later on the GL thread.
            final int action = event.getAction();
            final float x = event.getX();
            final float y = event.getY();
            queueEvent(new Runnable() {
                public void run() {
                    mRenderer.handleTouchEvent(action, x, y);
                }
            });
            result = true;
            break;
        default:
            result = super.onTouchEvent(event);
            break;
        }

        return result;
    }

    // These are the overridden methods from SensorEventListener
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
    
    public void onSensorChanged(SensorEvent event) {

        float x, y, z;

        // Get this sensor
        Sensor sensor = event.sensor;
        
        // Only process the accelerometer 
        if (sensor.getType() == Sensor.TYPE_ACCELEROMETER && event.values.length >= 3) {

            // Copied before queueing, since the framework reuses event.values for later readings.
            x = event.values[0];
            y = event.values[1];
            z = event.values[2];

            queueEvent(new Runnable() {
                public void run() {
                    mRenderer.handleAccelEvent(x, y, z);
                }
            });
        }
    }

    private String getAccuracyString(int accuracy) {

        String accStr;

        switch (accuracy) {
          case SensorManager.SENSOR_STATUS_ACCURACY_HIGH:
            accStr = "HIGH";
            break;
          case SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM:
            accStr = "MEDIUM";
            break;
          case SensorManager.SENSOR_STATUS_ACCURACY_LOW:
            accStr = "LOW";
            break;
          case SensorManager.SENSOR_STATUS_UNRELIABLE:
            accStr = "UNRELIABLE";
            break;
          default:
            // Unknown accuracy codes are reported as their number.
            accStr = Integer.toString(accuracy);
            break;
        }

        return accStr;
    }
}
