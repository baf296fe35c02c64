/*
 * Turns the result intent of a purchase flow into one call to BTRLib.purchaseResponseSafe. The
 * purchase JSON is copied into a string map and checked by the verifier, and it is reported as
 * paid only when that check succeeds. Constructing a HydraStore makes it the instance that
 * getInstance() returns; pause and resume go to the StoreManager.
 */
package com.dradavex.hydrastore;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.dalrilor.btr2free.BTRLib;
import com.dradavex.store.StoreManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * The game's store: it reads the result of a purchase flow, has it validated and tells the game.
 */
public class HydraStore {
	private static final String LOG_TAG = "HydraStore";
	// Billing's answer for a purchase that went through
	private static final int BILLING_RESPONSE_RESULT_OK = 0;

	public enum ResponseCode {
		RESULT_SUCCESS, RESULT_VERIFICATION_FAILED
	}

	private static HydraStore mInstance;

	private final IStoreVerifier mVerifier;
	private final StoreManager mManager;

	public HydraStore(IStoreVerifier verifier, StoreManager manager) {
		mVerifier = verifier;
		mManager = manager;
		mInstance = this;
	}

	public static HydraStore getInstance() {
		return mInstance;
	}

	public void onPause() {
		mManager.onPause();
	}

	public void onResume() {
		mManager.onResume();
	}

	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		String productId = "";
		boolean paid = false;
		String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
		// A missing RESPONSE_CODE counts as OK. A cancelled flow, absent purchase data or a
		// non-zero code skips verification and is reported unpaid with an empty product id.
		if (resultCode == Activity.RESULT_OK && purchaseData != null
				&& data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK) == BILLING_RESPONSE_RESULT_OK) {
			try {
				JSONObject json = new JSONObject(purchaseData);
				HashMap<String, String> purchase = new HashMap<String, String>();
				Iterator<String> keys = json.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					purchase.put(key, json.getString(key));
				}
				productId = json.optString("productId");
				paid = mVerifier.validate(purchase) == ResponseCode.RESULT_SUCCESS;
			} catch (JSONException e) {
				// If the JSON fails to parse, productId stays empty and paid stays false.
				Log.e(LOG_TAG, "Unreadable purchase data: " + purchaseData, e);
			}
		}
		Log.d(LOG_TAG, "Purchase result " + resultCode + " for '" + productId + "', paid: " + paid);
		// The game is told in every case, with 1 as the last argument when paid and 0 otherwise.
		BTRLib.purchaseResponseSafe(mManager.getContext(), paid, productId, paid ? 1 : 0);
	}
}
