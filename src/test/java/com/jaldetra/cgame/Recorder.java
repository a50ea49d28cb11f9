/*
 * Records every lifecycle, back-press and tracking call it receives as a string, in arrival order,
 * so tests can compare the whole sequence with an expected list. Each entry is a short call name
 * followed by its arguments, separated by spaces.
 */
package com.jaldetra.cgame;

import android.content.Intent;
import android.os.Bundle;

import com.sp.ad.SPAdSDKAdapter;
import com.sp.social.SPSocialSDKAdapter;
import com.sp.tracking.ITrackingProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A tracking provider, social SDK and ad SDK in one, as the game registers them: records each call.
 */
public class Recorder implements ITrackingProvider, SPSocialSDKAdapter, SPAdSDKAdapter {
	/**
	 * One entry per call in arrival order; tests read and compare it directly.
	 */
	public final List<String> calls = new ArrayList<String>();
	/**
	 * The answer onBackPressed returns; true tells the caller this SDK took the back press.
	 */
	public boolean consumesBack = false;

	public void onCreate(Bundle savedInstanceState) { calls.add("onCreate"); }
	public void onStart() { calls.add("onStart"); }
	public void onStop() { calls.add("onStop"); }
	public void onPause() { calls.add("onPause"); }
	public void onResume() { calls.add("onResume"); }
	public void onDestroy() { calls.add("onDestroy"); }
	/**
	 * Only the request code is kept, so a test matches "onActivityResult 9".
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) { calls.add("onActivityResult " + requestCode); }
	public void onNewIntent(Intent intent) { calls.add("onNewIntent"); }

	public boolean onBackPressed() {
		calls.add("onBackPressed");
		return consumesBack;
	}

	public void onEventSocialLogin(String socialUserId, String androidId) {
		calls.add("login " + socialUserId + " " + androidId);
	}

	/**
	 * Revenue goes through float string conversion, so 0.99f appears as "0.99".
	 */
	public void onEventPurchase(String productId, String transactionId, float revenue, String currencyCode, String socialUserId, String androidId) {
		calls.add("purchase " + productId + " " + transactionId + " " + revenue + " " + currencyCode + " " + socialUserId + " " + androidId);
	}

	public void onEventLevelRecord(String levelId, String socialUserId, String androidId) {
		calls.add("level " + levelId + " " + socialUserId + " " + androidId);
	}

	/**
	 * The map is printed by HashMap.toString, for example "{stage=3}".
	 */
	public void onEventCommon(String eventId, HashMap<String, String> info) {
		calls.add("event " + eventId + " " + info);
	}
}
