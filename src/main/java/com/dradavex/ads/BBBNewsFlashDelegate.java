package com.dradavex.ads;

/**
 * Told by BBBNewsFlashView when the house ad asks to be closed.
 */
public interface BBBNewsFlashDelegate {
	void closeAd();
}
