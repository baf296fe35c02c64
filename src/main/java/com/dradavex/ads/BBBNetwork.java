package com.dradavex.ads;

import android.content.Context;
import android.content.Intent;

public class BBBNetwork implements Comparable<BBBNetwork> {
	public enum AdType {
	    INTERSTITIAL, VIDEO, LIST, TRACKER
	  }

	public String name;
	public String placement; // placement id (may be empty, value is a string for genericness)
	public int    rank;
	public long   timeCreated;
	public boolean loadAttempted;
	
	// Set to INTERSTITIAL, VIDEO, LIST or TRACKER.
	// Default is INTERSTITIAL
	//
	public AdType type;


	// Initialise the network's fields, then call initReal.
	public final void init(String name, String placement, long timeCreated, int rank, String userID, String type) {
		this.name = name;
		this.placement = placement;
		this.timeCreated = timeCreated;
		this.rank = rank;
		loadAttempted = false;
		this.type = AdType.valueOf(type.isEmpty() ? "INTERSTITIAL" : type);
		initReal(userID);
	}
	
	public void initReal(String userID) {};
	
	public void load(String buildID) {};
	public void show(String buildID) {};
	
	// Default no-op lifecycle hooks; a network may hide them with its own.
	//
	public static void onCreate(){};
	public static void onStart(){};
	public static void onResume(){};
	public static void onPause(){};
	public static void onStop(){};
	public static void onDestroy(){};
	public static boolean onBackPressed(){ return false; };
	public static void onReceive(Context ctx, Intent intent){};

	// A comparator to sort networks by rank
	public int compareTo(BBBNetwork other) {
		return other.rank-this.rank;
	}

}
