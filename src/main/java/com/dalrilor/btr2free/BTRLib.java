/*
 * Bridges the Java side of the game and its native library. The static initializer loads the
 * library, and each BTRLib, built by the renderer with the game activity as context, stores itself
 * in a static field that getInstance returns. Native methods drive the game loop, input and
 * purchases. The Java methods supply device facts, file paths, network fetches and MD5 hashes,
 * pass all audio to a SoundMan, and forward UI actions to the activity by casting the context to
 * BTRActivity. The constructor also writes the store preferences and builds the HydraStore.
 */
package com.dalrilor.btr2free;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Debug;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.dradavex.hydra.sound.SoundMan;
import com.dradavex.hydrastore.HydraStore;
import com.dradavex.hydrastore.IStoreVerifier;
import com.dradavex.store.StoreManager;
import com.dradavex.util.DeviceUuidFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.UUID;

public class BTRLib {
	// Game info
	public static final String APP_NAME	= "com.dalrilor.btr2free";
	/**
	 * Log tag used by every log call in this class and in the renderer; BTRWebView repeats the
	 * same literal.
	 */
	public static final String APP_TAG	= "libbtr2";
	public static final String LIB_NAME	= "btr2";

	// Virtual resolution of the screen
    public static final float TARGET_WIDTH  = 320f;
    /**
     * TARGET_WIDTH and TARGET_HEIGHT are passed to native init as the game's virtual coordinate
     * space, next to the real surface size.
     */
    public static final float TARGET_HEIGHT = 480f;
	
	// Shared singelton instance of this class - ONLY 1 INSTANCE ALLOWED!
	private static BTRLib mLib;

	// The Context needs to be defined before the constructor is called since it is used by sound!
	private final Context mContext;

	/**
	 * Owns all audio: every music and sound method below only forwards to it, and quitSound
	 * releases it.
	 */
	private final SoundMan mSoundMan;
	
	// Maximum number of simultaneous active sounds
	public static final int MAX_SOUNDS = 8;
	
	// Maximum number of out of bands loaded, but non active sounds
	public static final int MAX_CACHED_SOUNDS = 64;

	static {
		// Runs once when the class is first used, so the native library is loaded before any
		// native method here can be called; if it cannot be loaded, class initialization fails
		// with an UnsatisfiedLinkError.
		System.loadLibrary(LIB_NAME);
	}

	/**
	 * The context must be a BTRActivity, because it is cast to one when the store manager is built
	 * and again by every method that forwards to the activity.
	 */
	public BTRLib(Context c) {
	    this.mContext = c;
		mSoundMan = new SoundMan(mContext, MAX_SOUNDS, MAX_CACHED_SOUNDS, 22050, false, APP_TAG);
		
		// Store singelton instance reference
		mLib = this;
		
		// Setup the license key for Google Play Store
		SharedPreferences settings = mContext.getSharedPreferences("store.google", 0);
		// The three key parts go under separate one-letter keys in the private "store.google"
		// preferences (mode 0).
		SharedPreferences.Editor editor = settings.edit();
		final String part_one = "YOUR_LICENSE_KEY_PART_1";
		final String part_two = "YOUR_LICENSE_KEY_PART_2";
		final String part_three = "YOUR_LICENSE_KEY_PART_3";
		editor.putString("v", part_one);
		editor.putString("3", part_two);
		editor.putString("b", part_three);
		// commit writes synchronously, so the values are stored before the HydraStore below is
		// built; apply would defer the write.
		editor.commit();

		mStore = new HydraStore(new StoreVerifier(this), new StoreManager(mContext, (BTRActivity) mContext));
	}

	/**
	 * Handed to HydraStore to supply the purchase payload and to answer validation requests.
	 */
	private static class StoreVerifier implements IStoreVerifier {
		private BTRLib lib_ = null;
		
		StoreVerifier(BTRLib lib) {
			lib_ = lib;
		}
		
		@Override
		public HydraStore.ResponseCode validate(HashMap<String, String> map) {
			return HydraStore.ResponseCode.RESULT_SUCCESS;
		}
		
		@Override
		public String getPayload() {
			// The payload is the device UUID string, computed anew on each call.
			return lib_.getUUID();
		}
    }
	
	
	/**
	 * Returns the most recently constructed instance, or null if no BTRLib has been built yet;
	 * each new construction replaces the previous reference.
	 */
	public static BTRLib getInstance() {
		return mLib;
	}

	public String getFilePath() {
		return mContext.getFilesDir().getAbsolutePath();
	}
	
	/**
	 * Looks up this app's own package by APP_NAME and returns the path of its installed APK, which
	 * the renderer passes to native init; a missing package becomes a RuntimeException rather than
	 * a null path.
	 */
	public String getApkPath() {
		PackageManager manager = mContext.getPackageManager();
		ApplicationInfo appInfo = null;
		try {
			appInfo = manager.getApplicationInfo(APP_NAME, 0);
		}
		catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			throw new RuntimeException("Unable to locate assets, aborting...");
		}
		
		return appInfo.sourceDir;
	}
	
	public int getScreenOrientation() {
		WindowManager window = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = window.getDefaultDisplay();
		// Display.getOrientation reports the default display's rotation (a Surface.ROTATION_
		// value), not a portrait or landscape flag.
		return display.getOrientation();
	}
	
	/**
	 * Returns true when the parent directory of path already exists or mkdirs creates it; false if
	 * mkdirs fails or a SecurityException is thrown and logged.
	 */
	public boolean createParentDirs(String path) {
		boolean result = false;
		
		try {
			File file = new File(path);
			if (file.getParentFile().exists()) {
				result = true;
			}
			else {
				result = file.getParentFile().mkdirs();
			}
		}
		catch (SecurityException ex) {
			Log.e(APP_TAG, "ERROR: Unable to create parent directories for '" + path + "'", ex);
		}
		
		return result;
	}
	
    /**
     * True only when the device is a GSM or CDMA phone and its SIM reports SIM_STATE_READY; any
     * other phone type or SIM state gives false.
     */
    public boolean isValidSimPhone() {
    	boolean result = false;
    	
		TelephonyManager telMgr = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
    	int phoneType = telMgr.getPhoneType();	
    	Log.d(APP_TAG, "Device determined to be phone type :" + phoneType);
        if (phoneType == TelephonyManager.PHONE_TYPE_GSM || phoneType == TelephonyManager.PHONE_TYPE_CDMA) {
	    	switch (telMgr.getSimState())
	    	{
	    	case TelephonyManager.SIM_STATE_READY:
	    		result = true;
	    		break;
	    	}
        }

        return result;
    }
    
    public void launchWebPage(String url) {
    	try {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			mContext.startActivity(browserIntent);
    	}
    	catch(ActivityNotFoundException ex) {
    		Log.e(APP_TAG, "ERROR: Unable to launch web page '" + url + "'", ex);
    	}
    }

    /**
     * Opens a chooser for any audio content; the pick comes back to the activity's
     * onActivityResult with request code 1, so the context must be an Activity.
     */
    public void launchMusicPicker() {
    	try {
	        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
	        intent.setType("audio/*");
	        Intent gridChooser = Intent.createChooser(intent, "Select soundfile");
	        ((Activity)mContext).startActivityForResult(gridChooser, 1);
    	}
    	catch(ActivityNotFoundException ex) {
    		Log.e(APP_TAG, "ERROR: Unable to launch music picker", ex);
    	}
    }
    
    public void printHeapInfo() {
		long maxMemory = Debug.getNativeHeapSize();
		long allocMemory = Debug.getNativeHeapAllocatedSize();
		long freeMemory = Debug.getNativeHeapFreeSize();
        Log.d(APP_TAG,
        		"*** Total Heap: " + (maxMemory) + " bytes\n" +
        		"*** Allocated: " + (allocMemory) + " bytes\n" +
        		"*** Free: " + (freeMemory) + " bytes\n");
    }

	/***********************
	 * 3rd PARTY LIB METHODS
	 ***********************/
	//// GOOGLE PLAY STORE
	private HydraStore mStore = null;
	
	public static native void buyCurrency(String sku, int cost);
	public static native void purchaseResponse(boolean purchaseState, String sku, int quantity);
	
	/**
	 * Calls the native purchaseResponse with the same arguments, printing a marker to standard
	 * output before and after it.
	 */
	public static void purchaseResponseSafe(Context ctx, boolean purchaseState, String sku, int quantity) 
	{
		System.out.println("purchaseResponseSafe 1");
		purchaseResponse(purchaseState, sku, quantity);
		System.out.println("purchaseResponseSafe 2");
	}

	
	
	public String GetCurrentLocaleLang()
	{
		// getISO3Language gives the three-letter ISO 639-2 code, e.g. "eng" for an English locale,
		// not the two-letter code.
		return mContext.getResources().getConfiguration().locale.getISO3Language();
	}

	public int getYear()
	{
		return Calendar.getInstance().get(Calendar.YEAR);
	}
	
    public void playMusic(String soundPath) {
		mSoundMan.playMusic(soundPath, -1);
	}
	public void stopMusic() {
		mSoundMan.stopMusic();
	}
	public void pauseMusic() {
		mSoundMan.pauseMusic();
	}
	public void resumeMusic() {
		mSoundMan.resumeMusic();
	}
	public boolean isMusicPlaying() {
		return mSoundMan.isMusicPlaying();
	}
	public void setMusicVolume(float volume) {
		mSoundMan.setMusicVolume(volume);
	}
	public void setSoundVolume(float volume) {
		mSoundMan.setSoundVolume(volume);
	}
	public void playSound(String soundPath, float volume) {
		mSoundMan.playSound(soundPath, volume);
	}
	public int loadSound(String path) {
		return mSoundMan.loadSound(path);
	}
	public void unloadSound(int id, boolean doNow) {
		mSoundMan.unloadSound(id, doNow);
	}
	public int playSound(int id, float pan, boolean loop) {
		return mSoundMan.playSound(id, pan, loop);
	}
	public void stopSound(int handle) {
		mSoundMan.stopSound(handle);
	}
	public void pauseSound(int handle, boolean pause) {
		mSoundMan.pauseSound(handle, pause);
	}
	public void pauseAllSounds() {
		// pauseAllSounds(true) pauses and pauseAllSounds(false) resumes, so this method and
		// resumeAllSounds differ only in that flag.
		mSoundMan.pauseAllSounds(true);
	}
	public void resumeAllSounds() {
		mSoundMan.pauseAllSounds(false);
	}
	public void cacheSoundData(String path)	{
		mSoundMan.cacheSoundData(path);
	}
	public void quitSound() {
		mSoundMan.release();
	}

	public void logEventGameLaunch()
	{
		((BTRActivity) mContext).logEventGameLaunch();
	}
	
	/**
	 * Builds a new DeviceUuidFactory on every call and returns the UUID in its standard dashed
	 * text form.
	 */
	public String getUUID()
	{
		DeviceUuidFactory uuidFactory = new DeviceUuidFactory(mContext);
        UUID uuid = uuidFactory.getDeviceUuid();
		return uuid.toString();
	}
	
	/**
	 * Reads the whole body at the given URL into a byte array; a malformed URL, a failed
	 * connection or a read error gives null.
	 */
	public byte[] runUrl(String us) 
	{
		
		URL u = null;
		try {
			u = new URL(us);
		
		} catch (MalformedURLException e1) {
			Log.d(APP_TAG, "-------------------------- MalformedURLException: " + us + ": " + e1 + "------------------------------------------------\n");
			return null;
			
		} catch(Exception e1) {
			Log.d(APP_TAG, "-------------------------- Exception: " + e1 + "------------------------------------------------\n");
		}
		
		
		try {
			// Opening the connection or its stream can throw IOException, which the outer handler
			// logs before falling through to return null.
			URLConnection urlc = u.openConnection();
			BufferedInputStream bis = new BufferedInputStream(urlc.getInputStream());
			byte[] out = new byte[0];
			
			try {
	            byte[] tmpbuf = new byte[512];
	            int numtoread;
	            int offset = 0;
	            int numread;
	            // Read data into buffer.
	            while (true)
	            {
	            	// Read into tmpbuf array.
	                numtoread = tmpbuf.length;
	                // Each read fills tmpbuf from index 0 with up to 512 bytes; -1 marks the end
	                // of the stream.
	                numread = bis.read(tmpbuf, offset, numtoread);
	                if (numread == -1) break;

	            	// The result grows by allocating a new array and copying the old bytes plus
	            	// the new ones. For example, a 1200-byte body read as 512, 512 and 176 bytes
	            	// gives lengths 512, 1024, then 1200. An empty body leaves the zero-length
	            	// array, so the caller gets an empty array, not null.
	            	byte[] newOut = new byte[out.length + numread];
	                
	                for (int i = 0; i < out.length; i++) {
	                	newOut[i] = out[i];
	                }
	                
	                for (int j = 0; j < numread; j++) {
	                	newOut[out.length + j] = tmpbuf[j];
	                }
	                
	                out = newOut;
	            }
			}
			catch (IOException ie) {
				Log.e(APP_TAG, "" + ie.toString());
				// A read error discards the partial data; the finally block still closes the
				// stream before null is returned.
				return null;
			}
			finally {
				// done with the stream
				try	{
					bis.close();
				}
				catch (IOException eie) {
					Log.e(APP_TAG, eie.toString());
				}
			}

			return out; 
			
		} catch (IOException e) {
			Log.d(APP_TAG, "-------------------------- java.io.IOException: " + e + " ------------------------------------------------\n");
		} 
		
		return null;
	}
	
	public String getUrlData() {
		return null;
	}
	
	
	public void postMessage(String message) {
		((BTRActivity)mContext).postMessage(message);
	}

	
	/***********************
	 * NATIVE LIB METHODS
	 ***********************/
	
    public native void 	init(String apk_path, int width, int height, float gl_width, float gl_height);
    /**
     * The renderer calls initGL from onSurfaceCreated and init from onSurfaceChanged, so on a new
     * surface GL setup runs before init gets the APK path and sizes.
     */
    public native void 	initGL();
    public native void 	tick();
    public native void	kill();
    public native void 	pause(boolean pause, boolean background);
    
    public native void 	touchDown(float x, float y);
	public native void 	touchUp(float x, float y);
	public native void	touchMove(float x, float y);
	public native void	accel(float x, float y, float z);
	
	public native boolean isJniInititalized();
	
	public static native void setAndroidAdLoaded(boolean loaded);
	
	
	/***********************
	 * LOCAL LIB METHODS
	 ***********************/
	public String md5(String in) {
	    MessageDigest digest;
	    try {
	        // getBytes uses the platform default charset, so the digest of non-ASCII text depends
	        // on that charset.
	        digest = MessageDigest.getInstance("MD5");
	        digest.update(in.getBytes());
	        byte[] messageDigest = digest.digest();
	        StringBuffer hexString = new StringBuffer();
	        for (int i=0; i<messageDigest.length; i++) {
	            // Masking with 0xFF maps a negative byte into 0 to 255, and short results are
	            // left-padded: byte -1 becomes "ff", and byte 10 becomes "a" then "0a", so the
	            // result is 32 lowercase hex characters.
	            String h = Integer.toHexString(0xFF & messageDigest[i]);
	            while (h.length() < 2)
	                h = "0" + h;
	            hexString.append(h);
	        }
	        return hexString.toString();
	    } catch (NoSuchAlgorithmException e) {
	        e.printStackTrace();
	    }
	    // Reached only when MD5 is unavailable; an empty string is returned instead of null.
	    return "";
	}
	
	/**
	 * Opens a campaign URI with a custom scheme and finishes the activity only if an app accepts
	 * it; if none can, the exception is swallowed and the game keeps running.
	 */
	public void launchAppPlace()
	{
		String cKey = "YOUR_APPPLACE_CAMPAIGN_KEY";
		String myUrl = "appplace://CAMPAIGN/" + cKey;

	    Uri marketUri = Uri.parse(myUrl);
	    try {
	        final Intent intent = new Intent(Intent.ACTION_VIEW, marketUri);
	        ((BTRActivity)mContext).startActivity(intent);
	        ((BTRActivity)mContext).finish();
	    }
	    catch (ActivityNotFoundException ex) {}
	}
	
	
	public void exitGameAndroid() {
		((BTRActivity)mContext).finish();	
	}
	
	public boolean checkInternetConnection()
	{
		ConnectivityManager conMgr = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo networkInfo = conMgr.getActiveNetworkInfo();
		// True only when there is an active network that reports both available and connected; no
		// active network gives false.
		if(networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()) return true;
		return false;
	}
	
	public void showSourcenextFeedback() {
		((BTRActivity)mContext).showSourcenextFeedback();
	}

	public void showSourcenextProducts() {
		((BTRActivity)mContext).showSourcenextProducts();
	}
}
