/*
 * All state is static and is rebuilt by onCreate(), which must run before load() or show() can
 * find a placement. load() resets a placement and tries its first network, each loadFailed() tries
 * the next untried one, and loadSucceeded() records the network that show() then uses. Lifecycle
 * calls are forwarded as static hooks to every network class that was created.
 */
package com.dradavex.ads;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Builds the networks of each placement from AdsData.localMediation and runs the waterfall: a
 * placement loads from its networks in rank order until one succeeds, and shows the one that did.
 * The networks report back through the static callbacks below.
 */
public class BBBMediator {
	private static final String LOG_TAG = "BBBMediator";

	/**
	 * A placement whose networks are all disabled still gets an empty list, so load() finds it but
	 * loadNext attempts nothing.
	 */
	private static final Map<String, List<BBBNetwork>> mPlacements = new HashMap<String, List<BBBNetwork>>();
	/**
	 * Holds the network whose last load succeeded for each placement; show() reads it, and the
	 * show-failure and dismiss callbacks clear it.
	 */
	private static final Map<String, BBBNetwork> mReady = new HashMap<String, BBBNetwork>();
	/**
	 * Each class is kept once, in first-seen order, so a hook runs once per class however many
	 * placements share it.
	 */
	private static final Set<Class<?>> mNetworkClasses = new LinkedHashSet<Class<?>>();

	public static void onCreate() {
		mPlacements.clear();
		mReady.clear();
		mNetworkClasses.clear();
		try {
			JSONObject config = new JSONObject(AdsData.localMediation);
			String userID = config.getString("uaid");
			JSONArray mediation = config.getJSONArray("mediation");
			// A missing key or wrong type throws JSONException, which abandons the remaining
			// entries but keeps placements already stored; the onCreate hook still runs.
			for (int i = 0; i < mediation.length(); i++) {
				JSONObject entry = mediation.getJSONObject(i);
				String placement = entry.getString("placement");
				JSONArray networks = entry.getJSONArray("networks");
				List<BBBNetwork> list = new ArrayList<BBBNetwork>();
				for (int j = 0; j < networks.length(); j++) {
					JSONObject n = networks.getJSONObject(j);
					String name = n.getString("name");
					BBBNetwork network = createNetwork(name);
					if (network != null) {
						network.init(name, placement, System.currentTimeMillis(), n.getInt("rank"), userID,
								n.getString("type").toUpperCase(Locale.US));
						list.add(network);
						mNetworkClasses.add(network.getClass());
					}
				}
				Collections.sort(list);
				mPlacements.put(placement, list);
			}
		} catch (JSONException e) {
			Log.e(LOG_TAG, "Unable to read the mediation", e);
		}
		callHook("onCreate");
	}

	// A network is made from com.dradavex.ads.BBB<name> when AdsData.<name>.enabled is true
	private static BBBNetwork createNetwork(String name) {
		try {
			// For name "NewsFlash" this reads the static field AdsData$NewsFlash.enabled, then
			// builds com.dradavex.ads.BBBNewsFlash through its no-argument constructor.
			if (!Class.forName(AdsData.class.getName() + "$" + name).getField("enabled").getBoolean(null)) {
				Log.d(LOG_TAG, name + " is disabled");
				return null;
			}
			return (BBBNetwork) Class.forName(BBBMediator.class.getPackage().getName() + ".BBB" + name).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			Log.d(LOG_TAG, "No network for " + name + ": " + e);
			return null;
		}
	}

	// Calls the named static lifecycle hook once on each network class in use
	private static boolean callHook(String hook) {
		boolean taken = false;
		for (Class<?> c : mNetworkClasses) {
			try {
				// Hooks must be public, static and take no arguments; a void hook returns null, so
				// only Boolean.TRUE counts as taken.
				Object result = c.getMethod(hook).invoke(null);
				taken |= Boolean.TRUE.equals(result);
			} catch (Exception e) {
				Log.e(LOG_TAG, "Unable to call " + c.getSimpleName() + "." + hook, e);
			}
		}
		return taken;
	}

	public static void onStart() {
		callHook("onStart");
	}

	public static void onResume() {
		callHook("onResume");
	}

	public static void onPause() {
		callHook("onPause");
	}

	public static void onStop() {
		callHook("onStop");
	}

	public static void onDestroy() {
		callHook("onDestroy");
	}

	public static boolean onBackPressed() {
		return callHook("onBackPressed");
	}

	public static void load(String placement) {
		List<BBBNetwork> networks = mPlacements.get(placement);
		if (networks == null) {
			Log.d(LOG_TAG, "No placement " + placement);
			return;
		}
		// Dropping the old success makes show() return false until this round succeeds, and
		// clearing every flag restarts from the first network.
		mReady.remove(placement);
		for (BBBNetwork network : networks) {
			network.loadAttempted = false;
		}
		loadNext(placement);
	}

	private static void loadNext(String placement) {
		// With three networks where the first two fail, the third is loaded; a third failure ends
		// here with nothing ready.
		for (BBBNetwork network : mPlacements.get(placement)) {
			if (!network.loadAttempted) {
				network.loadAttempted = true;
				Log.d(LOG_TAG, "Loading " + placement + " from " + network.name);
				network.load("");
				return;
			}
		}
		Log.d(LOG_TAG, "No network left to load " + placement);
	}

	public static boolean show(String placement) {
		BBBNetwork network = mReady.get(placement);
		if (network == null) {
			Log.d(LOG_TAG, "No ad ready for " + placement);
			return false;
		}
		Log.d(LOG_TAG, "Showing " + placement + " from " + network.name);
		// The network stays in mReady after showing; only showFailed or dismissed remove it.
		network.show("");
		return true;
	}

	public static void loadFailed(BBBNetwork network, String message) {
		Log.d(LOG_TAG, network.name + " failed to load " + network.placement + ": " + message);
		loadNext(network.placement);
	}

	public static void loadSucceeded(BBBNetwork network, String message) {
		Log.d(LOG_TAG, network.name + " loaded " + network.placement + ": " + message);
		mReady.put(network.placement, network);
	}

	public static void showFailed(BBBNetwork network, String message) {
		Log.d(LOG_TAG, network.name + " failed to show " + network.placement + ": " + message);
		// Loads nothing itself: the next load(placement) from the game starts a new waterfall
		mReady.remove(network.placement, network);
	}

	public static void showSucceeded(BBBNetwork network, String message) {
		Log.d(LOG_TAG, "Impression of " + network.placement + " from " + network.name + ": " + message);
	}

	public static void dismissed(BBBNetwork network, String message) {
		Log.d(LOG_TAG, network.name + " dismissed " + network.placement + ": " + message);
		// The two-argument remove clears the entry only while it still maps to this network, so a
		// callback from an older network keeps a newer success.
		mReady.remove(network.placement, network);
	}
}
