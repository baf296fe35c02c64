package com.dradavex.hydrastore;

import java.util.HashMap;

/**
 * Checks a purchase that the store reports, and gives the payload that purchases carry.
 */
public interface IStoreVerifier {
	HydraStore.ResponseCode validate(HashMap<String, String> purchase);

	String getPayload();
}
