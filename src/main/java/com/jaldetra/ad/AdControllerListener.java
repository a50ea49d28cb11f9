package com.jaldetra.ad;

/**
 * Told when an interstitial has finished: result 0 when it was shown and closed, 1 when none was
 * loaded.
 */
public interface AdControllerListener {
	void onAdFinished(int iResult, int iFlag);
}
