package com.sp.tracking;

import android.os.Bundle;

import java.util.HashMap;

/**
 * A tracking SDK. SPTrackingManager forwards the activity lifecycle and the game's events to it.
 */
public interface ITrackingProvider {
	void onCreate(Bundle savedInstanceState);
	void onStart();
	void onStop();
	void onPause();
	void onResume();
	void onDestroy();

	void onEventSocialLogin(String socialUserId, String androidId);
	void onEventPurchase(String productId, String transactionId, float revenue, String currencyCode, String socialUserId, String androidId);
	void onEventLevelRecord(String levelId, String socialUserId, String androidId);
	void onEventCommon(String eventId, HashMap<String, String> info);
}
