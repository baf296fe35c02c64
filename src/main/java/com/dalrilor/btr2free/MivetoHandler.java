package com.dalrilor.btr2free;

import android.util.Log;

import com.miveto.sdk.utils.ASVAdListener;

/**
 * This listener only logs each ad event under the "libbtr2" tag. No callback changes app state.
 */
public class MivetoHandler implements ASVAdListener {

	@Override
	public void adOpened(boolean success) {
		// The ad has been displayed       
		Log.d("libbtr2", "miveto ad opened!");
	}

	@Override
	public void attemptingToFetchAd(String appId) {
		Log.d("libbtr2", "Attempting to fetch an miveto ad");
	}
	
	@Override
	public void failedToReceiveAd(String error) {
		// No ad could be fetched
		Log.d("libbtr2", "Failed to fetch an miveto ad");
	}

	@Override
	public void userClosedAd(boolean userInitiated) {
		// User dismissed the ad     
		
		Log.d("libbtr2", "User closed miveto ad");
	}

	@Override
	public void userClickedThrough(boolean success) {
		// User clicked through the ad
		
		Log.d("libbtr2", "User clicked miveto ad");
	}
}
