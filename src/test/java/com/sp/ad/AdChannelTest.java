/*
 * Covers the ad manager and its AdMob channel from config and init calls through loading, channel
 * selection, full-screen ads and the banner. Results reach the game as GameNatives calls
 * "DidAdFinished <channel> <code> <id>". In these tests code 0 is a shown ad, 1 a channel without
 * an ad, and 2 a missing channel or unsupported cross-promotion. Per AdRequest, only unit ids of
 * the form ca-app-pub-digits/digits load, and answers arrive later on the main looper, so tests
 * call idle() before checking.
 */
package com.sp.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.jaldetra.cgame.GameNatives;
import com.jaldetra.cgame.GameTestBase;
import com.sp.spsdk.SPSDK;
import com.sp.spsdk.SPSDKJNIBridge;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class AdChannelTest extends GameTestBase {
	/**
	 * A well-formed unit id, so its ads load.
	 */
	private static final String UNIT = "ca-app-pub-1/1";

	private static SPSDKAdChannel admob() {
		// Null when no channel of that name is registered.
		return SPAdManager.getInstance().GetAdChannel("admob");
	}

	@Test
	public void adSetupRegistersChannelsAndLoadAdCachesInEveryOne() {
		SPSDK.InitWithJsonConfig("{\"adchannel\":{\"admob\":{\"app_unit_id\":\"ca-app-pub-1/1\",\"weight\":5}}}");
		// The config without a "tracking" section registers no AdMob channel.
		assertNull(admob());
		SPSDK.InitWithJsonConfig("{\"tracking\":{},\"adchannel\":{\"admob\":{\"app_unit_id\":\"ca-app-pub-1/1\",\"weight\":5}}}");
		// The expected loaded set lacks "ca-app-pub-1/4", the last argument here, while the
		// config's unit, both ids of the array and initDefaultAdMob's unit all load.
		SPSDK.initAdMob(new String[] { "ca-app-pub-1/2", "ca-app-pub-1/3" }, 0, "ca-app-pub-1/4");
		SPSDK.initDefaultAdMob("ca-app-pub-1/5", 1, null);
		assertEquals("admob", admob().GetChannelName());
		assertFalse(admob().IsCrossPromoteSupported());
		SPSDKJNIBridge.LoadAD();
		idle();
		assertTrue(admob().IsAdReady());
		Set<String> loaded = new TreeSet<String>();
		// Collects unit ids from "... id: X) is loaded." lines; the TreeSet ignores order and
		// repeats.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("adchannel_admob")) {
			if (item.msg.endsWith(") is loaded.")) {
				loaded.add(item.msg.replaceAll(".*id: (.*)\\) is loaded.", "$1"));
			}
		}
		assertEquals(new TreeSet<String>(Arrays.asList("ca-app-pub-1/1", "ca-app-pub-1/2", "ca-app-pub-1/3", "ca-app-pub-1/5")), loaded);
	}

	@Test
	public void showAdByChannelShowsAReadyAdFromTheChannelOrAnother() {
		SPSDK.initDefaultAdMob(UNIT, 3, null);
		SPSDKJNIBridge.LoadAD();
		idle();
		// Id 1 is shown from the loaded admob channel. chartboost is not registered, yet id 2 is
		// still shown and reported under admob, so another ready channel serves the request.
		SPSDKJNIBridge.ShowAdByChannel("admob", 1, "menu");
		idle();
		SPSDKJNIBridge.ShowAdByChannel("chartboost", 2, "menu");
		idle();
		assertEquals(Arrays.asList("DidAdFinished admob 0 1", "DidAdFinished admob 0 2"), GameNatives.calls);
	}

	@Test
	public void showAdByChannelReportsAChannelWithoutAdAsOneAndNoChannelAsTwo() {
		// No channel exists yet, so code 2. Then "not-a-unit-id" fails to load, leaving a channel
		// with no ad, so code 1.
		SPSDKJNIBridge.ShowAdByChannel("admob", 5, "menu");
		idle();
		SPSDK.initDefaultAdMob("not-a-unit-id", 3, null);
		SPSDKJNIBridge.LoadAD();
		idle();
		SPSDKJNIBridge.ShowAdByChannel("admob", 6, "menu");
		idle();
		assertEquals(Arrays.asList("DidAdFinished admob 2 5", "DidAdFinished admob 1 6"), GameNatives.calls);
	}

	@Test
	public void channelLookupAndReadySelection() {
		SPSDKAdChannelAdMob unloaded = new SPSDKAdChannelAdMob(activity, "not-a-unit-id");
		SPSDKAdChannelAdMob loaded = new SPSDKAdChannelAdMob(activity, UNIT);
		// Both channels are named admob; the lookup by name gives the unloaded one, added first
		// with weight 100.
		SPSDK.AddAdChannel(unloaded, 100);
		SPSDK.AddAdChannel(loaded, 1);
		assertSame(unloaded, admob());
		assertNull(SPAdManager.getInstance().GetAdChannel("chartboost"));
		// Nothing has loaded yet, so no channel is ready.
		assertNull(SPAdManager.getInstance().TrySelectAdReadyChannel());
		SPSDKJNIBridge.LoadAD();
		idle();
		// Repeated 20 times, so the result does not rest on one pick: only the loaded channel is
		// ready, even though its weight is 1 against 100.
		for (int i = 0; i < 20; ++i) {
			assertSame(loaded, SPAdManager.getInstance().TrySelectAdReadyChannel());
		}
	}

	@Test
	public void showAdWhenReadyShowsNowOrOnceAnAdLoads() {
		SPSDK.initDefaultAdMob(UNIT, 0, null);
		// With no ad loaded nothing is shown or reported; the request waits and is shown once
		// LoadAD brings an ad.
		SPSDKJNIBridge.ShowAdWhenReady("admob", 3, "level_end");
		idle();
		assertTrue(GameNatives.calls.isEmpty());
		SPSDKJNIBridge.LoadAD();
		idle();
		assertEquals(Arrays.asList("DidAdFinished admob 0 0"), GameNatives.calls);
		SPSDKJNIBridge.ShowAdWhenReady("admob", 4, "level_end");
		idle();
		assertEquals("DidAdFinished admob 0 4", GameNatives.calls.get(1));
	}

	@Test
	public void crossPromotionIsNotSupportedByAdMob() {
		SPSDK.initDefaultAdMob(UNIT, 3, null);
		// The AdMob channel does not support cross-promotion, so request 7 is answered with code
		// 2.
		SPSDKJNIBridge.ShowCrossPromoteADByChannel("admob", 0, 7);
		idle();
		assertEquals(Arrays.asList("DidAdFinished admob 2 7"), GameNatives.calls);
	}

	@Test
	public void bannerShowsHidesAndFollowsTheOrientation() {
		// The third argument is the banner unit id.
		SPSDK.initDefaultAdMob(UNIT, 3, "ca-app-pub-1/9");
		idle();
		// After showing, the banner is visible only while the device is landscape; hiding keeps it
		// off.
		SPSDKJNIBridge.ShowBannerAdByChannel("admob", true, false);
		idle();
		assertFalse(bannerShown());
		turn("+land");
		assertTrue(bannerShown());
		turn("+port");
		assertFalse(bannerShown());
		turn("+land");
		assertTrue(bannerShown());
		SPSDKJNIBridge.HideBannerAdByChannel("admob");
		idle();
		assertFalse(bannerShown());
	}

	/**
	 * Turns the device: the activity handles the rotation itself and is kept.
	 */
	private void turn(String orientation) {
		// "+land" or "+port" changes only the orientation qualifier; configurationChange delivers
		// the new configuration, and assertSame proves the activity was not recreated.
		RuntimeEnvironment.setQualifiers(orientation);
		controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
		assertSame(activity, controller.get());
	}

	/**
	 * Looks only at the direct children of the content view and answers for the first AdView;
	 * false when none was added.
	 */
	private boolean bannerShown() {
		ViewGroup content = activity.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); ++i) {
			if (content.getChildAt(i) instanceof AdView) {
				return content.getChildAt(i).getVisibility() == View.VISIBLE;
			}
		}
		return false;
	}
}
