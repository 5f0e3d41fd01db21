package com.db.android.api.type;

import android.app.Activity;

import com.db.android.api.listener.AdListener;

/**
 * Stand-in for the outside ad SDK's splash ad (the SDK is served by no registry): it shows no ad,
 * and open() tells the listener at once that the ad closed.
 */
public class SplashAd {

	private AdListener mListener;

	public SplashAd(Activity activity) {
	}

	public void setmListener(AdListener listener) {
		mListener = listener;
	}

	public void open(boolean landscape) {
		if (mListener != null) {
			mListener.onAdCloseed();
		}
	}

	public void onClear() {
		mListener = null;
	}
}
