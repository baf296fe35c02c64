package com.dradavex.ads;

/**
 * The house ad network ("NewsFlash" in the mediation): BBBNewsFlashActivity fetches and shows it.
 */
public class BBBNewsFlash extends BBBNetwork {

	@Override
	public void load(String gameParams) {
		BBBNewsFlashActivity.requestHouseAd(this, gameParams);
	}

	@Override
	public void show(String gameParams) {
		BBBNewsFlashActivity.showHouseAd(this, gameParams);
	}
}
