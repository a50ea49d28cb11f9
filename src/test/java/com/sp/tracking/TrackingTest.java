/*
 * Checks that each tracking call on the JNI bridge reaches every registered provider, in call
 * order. Login, purchase and level events carry the social user id and the Android id after their
 * own arguments. A plain event carries its name and info map.
 */
package com.sp.tracking;

import static org.junit.Assert.assertEquals;

import com.jaldetra.cgame.GameTestBase;
import com.jaldetra.cgame.Recorder;
import com.sp.spsdk.SPSDK;
import com.sp.spsdk.SPSDKJNIBridge;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

public class TrackingTest extends GameTestBase {

	@Test
	public void trackEventsReachEveryProvider() {
		Recorder first = new Recorder(), second = new Recorder();
		// Both providers are registered in one call and receive identical call lists.
		SPSDK.AddTrackingProviders(Arrays.<ITrackingProvider>asList(first, second));
		HashMap<String, String> info = new HashMap<String, String>();
		info.put("stage", "3");
		SPSDKJNIBridge.TrackEventLogin("u1");
		SPSDKJNIBridge.TrackEventPurchase("u1", "gems_100", "t1", 0.99f, "USD");
		SPSDKJNIBridge.TrackEventLevel("u1", "level_3");
		SPSDKJNIBridge.TrackEvent("tutorial_done", info);
		// Revenue 0.99f prints as "0.99", and the info map prints as "{stage=3}".
		List<String> expected = Arrays.asList("login u1 9774d56d682e549c", "purchase gems_100 t1 0.99 USD u1 9774d56d682e549c",
				"level level_3 u1 9774d56d682e549c", "event tutorial_done {stage=3}");
		assertEquals(expected, first.calls);
		assertEquals(expected, second.calls);
	}
}
