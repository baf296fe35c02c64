/*
 * Implements the GL rendering callbacks and drives the native game through a BTRLib it creates
 * itself. Each frame calls tick, a new surface runs initGL and resumes audio, and each size change
 * reruns native init with the APK path, real size and virtual size. The other public methods
 * forward pause, resume, stop and input to the same instance: onPause pauses audio, and onDestroy
 * releases audio and then the native state.
 */
package com.dalrilor.btr2free;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class BTRRenderer implements GLSurfaceView.Renderer 
{
	/**
	 * volatile so a write from requestStop on one thread is seen by onPause on another; it only
	 * changes behaviour on API level 4.
	 */
	private volatile boolean mRequestStop;
	private final Context mContext;
	private final BTRLib mLib;
	
	public BTRRenderer(Context context) {
		Log.d(BTRLib.APP_TAG, "Renderer (" + this + ") Created ...");
		mContext = context;
		// Creating the renderer also creates the BTRLib, which loads the native library and
		// replaces the shared instance.
		mLib = new BTRLib(mContext);
		
		// No termination of the rendering requested yet
		mRequestStop = false;
	}

	@Override
	public void onDrawFrame(GL10 unused) {
	    mLib.tick();
	}

	@Override
	public void onSurfaceChanged(final GL10 gl, final int width, final int height) {
	    Log.d(BTRLib.APP_TAG, "Renderer (" + this + ") onSurfacedChanged() to " + width + "x" + height);
	    // Called on every surface size change, each time with the current width and height.
	    mLib.init(mLib.getApkPath(), width, height, BTRLib.TARGET_WIDTH, BTRLib.TARGET_HEIGHT);
	}
	
	@Override
	public void onSurfaceCreated(GL10 unused, EGLConfig config) {
	    Log.d(BTRLib.APP_TAG, "Renderer (" + this + ") onSurfaceCreated() ...");
	    mLib.initGL();
	    
	    mLib.resumeAllSounds();// Resume the sounds.
		mLib.resumeMusic();// Resume the music which was paused during onPause().
	}
	
    public void pauseGame(boolean background) {
    	mLib.pause(true, background);
    }

    public void resumeGame(boolean background) {
    	mLib.pause(false, background);
    }
 
    public void requestStop() {
    	mRequestStop = true;
    }
    
    public void forceStop() {
		Log.d(BTRLib.APP_TAG, "Renderer (" + this + ") forceStop() ...");
    	onDestroy();
    }
    
    public void onPause() {
		// On API level 4 a requested stop destroys the game right away
		if(mRequestStop && Build.VERSION.SDK_INT == Build.VERSION_CODES.DONUT) {
			onDestroy();
		}
		else {
			Log.d(BTRLib.APP_TAG, "Rendering/Game (" + this + ") thread paused ...\n");
			mLib.pauseAllSounds();
			mLib.pauseMusic();
		}
	}
	
	public void onResume() {
		Log.d(BTRLib.APP_TAG, "Rendering/Game (" + this + ") thread resumed ...\n");
	}
	
	public void onDestroy() {
		Log.d(BTRLib.APP_TAG, "Rendering/Game (" + this + ") thread destroyed ...\n");
		mLib.quitSound();
		mLib.kill();
	}

	/**
	 * Only DOWN, MOVE and UP are forwarded; any other action code, such as CANCEL, is dropped.
	 */
	public void handleTouchEvent(int type, float x, float y) {
		switch (type) {
			case MotionEvent.ACTION_DOWN: {
				mLib.touchDown(x, y);
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				mLib.touchMove(x, y);
				break;
			}
			case MotionEvent.ACTION_UP: {
				mLib.touchUp(x, y);
				break;
			}
		}
	}
	
	public void handleAccelEvent(float x, float y, float z) {
		mLib.accel(x, y, z);
	}
}
