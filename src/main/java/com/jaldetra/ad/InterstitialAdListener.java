package com.jaldetra.ad;

public class InterstitialAdListener {
	/**
	 * Implemented in native code: the ad requested with adFlag could not be shown.
	 */
	public static native void onShowAdFailed(String adFlag);
}
