package com.db.android.api.listener;

/**
 * Stand-in for the outside ad SDK's listener (the SDK is served by no registry): its callbacks do
 * nothing unless the app overrides them.
 */
public class AdListener {

	public void onAdCloseed() {
	}

	public void onAdOpened(boolean isopenDp) {
	}

	public void onAdScreenEnd(String url, int adID) {
	}

	public void onAdClick() {
	}
}
