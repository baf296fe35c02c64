/*
 * Adapts the NativeX monetization SDK to the mediator's network interface. initReal stores fixed
 * app keys and the user id in static fields and opens an SDK session on the UI thread. load asks
 * the SDK to fetch an ad for the placement, and show displays it. The SDK answers through onEvent,
 * which uses mState to tell fetch results from show results and reports outcomes to BBBMediator.
 * The failures and dismissals that onEvent handles return mState to NATIVEX_START, so a new load
 * is needed before the next show. The static onResume re-creates the session, and onDestroy
 * releases the SDK.
 */
package com.dradavex.ads;

import android.util.Log;

import com.nativex.monetization.ApplicationInputs;
import com.nativex.monetization.MonetizationManager;
import com.nativex.monetization.enums.AdEvent;
import com.nativex.monetization.listeners.OnAdEvent;

public class BBBNativeX extends BBBNetwork implements OnAdEvent {
	private final static String LOG_TAG = "BBBNativeX";
	private static String mPackageName = null;
	private static String mAppName = null;
	/**
	 * -1 marks the keys as unset; load and createSession both check it before touching the SDK.
	 */
	private static int mAppID = -1;
	private static String mUserId = null;

	// bbb-nativex stuff
	private enum BBBNativeXState {
	  	NATIVEX_START, NATIVEX_FETCH, NATIVEX_SHOW
	}
	/**
	 * Per instance, while the keys and session are static, so all instances share one SDK session.
	 */
	private BBBNativeXState mState = BBBNativeXState.NATIVEX_START;

	@Override
	public void initReal(String userID) {
		Log.d(LOG_TAG, "initNativeX");
		// Fixed keys; they must be assigned before the posted createSession runs, because it reads
		// them.
		mPackageName = "com.dalrilor.btr2free";
		mAppName = "Burn the Rope Worlds"; 
		mAppID = 25178; 
		mUserId = userID;
		BBBAds.getActivity().runOnUiThread(new Runnable() { 
			public void run() {
				createSession();
			}
		});
	}
	
	@Override
	public void load(String buildID){
	   	Log.d(LOG_TAG, "requestInterstitialAd");

		// Fails the load at once when initReal has not run, so the mediator can move on.
		if (mAppID == -1 || mAppName == null || mPackageName == null){
			Log.e(LOG_TAG, "ERROR: NativeX keys not initialized");
			BBBMediator.loadFailed(this, "");
			return;
		}

		if (!MonetizationManager.isInitialized()) {
			Log.e(LOG_TAG, "ERROR: MonetizationManager not initialized");
			BBBMediator.loadFailed(this, "");
		} else {
			// Passing this as listener routes the fetch results to onEvent.
			MonetizationManager.fetchAd(BBBAds.getActivity(), placement, this);
			mState = BBBNativeXState.NATIVEX_FETCH;
		}
    }

	@Override
	public void show(String buildID){ 
		Log.d(LOG_TAG, "showInterstitial");
		if (!MonetizationManager.isInitialized()) {
			Log.e(LOG_TAG, "ERROR: MonetizationManager not initialized");
			BBBMediator.showFailed(this, "");
		} else {
			// Both NATIVEX_FETCH and NATIVEX_SHOW pass, so show does not wait for a FETCHED event,
			// only for a fetch request.
			if (mState == BBBNativeXState.NATIVEX_START){
				Log.w(LOG_TAG, "NativeX needs to be fetched before trying to show");
				BBBMediator.showFailed(this, "");
			} else {
			
			    MonetizationManager.showAd(BBBAds.getActivity(), placement, BBBNativeX.this);
			    mState = BBBNativeXState.NATIVEX_SHOW;
			}
		}
	}
	
	@Override
	public void onEvent(AdEvent adEvent, String description) {
    	Log.d(LOG_TAG, "onAdEvent: " + adEvent + " msg:" + description + " current state: " + mState);
    	// In NATIVEX_START every event falls to default and is ignored.
    	switch (mState) {
    		case NATIVEX_FETCH:
    			// ALREADY_FETCHED also counts as success; mState stays NATIVEX_FETCH so show can
    			// proceed.
    			if (adEvent == AdEvent.FETCHED || adEvent == AdEvent.ALREADY_FETCHED) {
    				BBBMediator.loadSucceeded(this, "");
    			} 
			    else if (adEvent == AdEvent.NO_AD || adEvent == AdEvent.ERROR || adEvent == AdEvent.EXPIRED) {
			    	BBBMediator.loadFailed(this, "");
			    	mState = BBBNativeXState.NATIVEX_START;
	    	    }
	    		break;
	    		
    		case NATIVEX_SHOW:
    			if (adEvent == AdEvent.DISPLAYED) {
    				BBBMediator.showSucceeded(this, "");
    			}
			    else if (adEvent == AdEvent.USER_NAVIGATES_OUT_OF_APP) {
			    	BBBMediator.dismissed(this, "");
			    	mState = BBBNativeXState.NATIVEX_START;
			    }
			    else if (adEvent == AdEvent.DISMISSED) {
			    	BBBMediator.dismissed(this, "");
			    	mState = BBBNativeXState.NATIVEX_START;
			    }
			    else if (adEvent == AdEvent.ERROR || adEvent == AdEvent.EXPIRED) {
			    	BBBMediator.showFailed(this, "");
			    	mState = BBBNativeXState.NATIVEX_START;
			    }
	    		break;   		
    		default:
    			break;
	    }
	}  	
	
	/**
	 * Hides BBBNetwork.onResume; does nothing useful until initReal has set mAppID.
	 */
	public static void onResume() {
		BBBAds.getActivity().runOnUiThread(new Runnable() { 
			public void run() {
				createSession();
			}
		});
	}
	
	public static void onDestroy() {
		MonetizationManager.release();
	}

	private static void createSession() {
		if (mAppID != -1) {
			Log.d(LOG_TAG, "createSession");
			ApplicationInputs inputs = new ApplicationInputs();
			inputs.setAppId(mAppID);
			// The publisher user id is optional and set only when initReal received one.
			if (mUserId != null) {
				inputs.setPublisherUserId(mUserId);
			}
			inputs.setApplicationName(mAppName);
			inputs.setPackageName(mPackageName);
			MonetizationManager.createSession(BBBAds.getContext(), inputs, null);
			MonetizationManager.disableLegacyDeviceIdentifiers(true);
			MonetizationManager.enableLogging(true);
		}
	}
}
