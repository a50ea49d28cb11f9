package com.sp.rewardedvideo;

import android.os.Bundle;

/**
 * Receives the lifecycle calls meant for rewarded video SDKs; none is registered.
 */
public class SPRewardedVideoManager {

	private static SPRewardedVideoManager s_instance = null;

	public static SPRewardedVideoManager getInstance() {
		if (s_instance == null) {
			s_instance = new SPRewardedVideoManager();
		}
		return s_instance;
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onPause() {
	}

	public void onResume() {
	}
}
