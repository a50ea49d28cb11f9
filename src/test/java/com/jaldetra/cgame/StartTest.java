/*
 * Exercises the game activity's start-up and its bridge to the SDK. It covers sandbox logging and
 * payment setup, and the fan-out of lifecycle calls to registered tracking, social and ad
 * managers. It also covers back-press handling, app and device info getters, opening market and
 * web pages, and building objects from JSON. The last tests post tasks to the Java and GL threads
 * and read the advertising id fetched on start.
 */
package com.jaldetra.cgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.sp.payment.SPPaymentChannelConfig;
import com.sp.payment.SPPaymentChannelManager;
import com.sp.spsdk.SPMarketUrl;
import com.sp.spsdk.SPPackageInfo;
import com.sp.spsdk.SPSDK;
import com.sp.spsdk.SPSDKJNIBridge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

public class StartTest extends GameTestBase {

	@Test
	public void launchSetsUpTheSdkAndFansTheLifecycleOutToEveryManager() {
		// The start-up writes this line under the GameCommon tag.
		assertTrue(ShadowLog.getLogsForTag("GameCommon").stream().anyMatch(l -> l.msg.equals("Game is running in sandbox mode")));
		assertTrue(SPPaymentChannelManager.getInstance().CanPurchase());
		// At start the payment manager can purchase and owns no products.
		assertEquals(new ArrayList<Object>(), SPPaymentChannelManager.getInstance().getOwnedProducts());

		// One Recorder per role, so each list shows only what that role received.
		Recorder tracking = new Recorder(), social = new Recorder(), ad = new Recorder();
		SPSDK.AddTrackingProviders(Arrays.asList(tracking));
		SPSDK.AddSocialManagers(Arrays.asList(social));
		SPSDK.AddAdSDKs(Arrays.asList(ad));
		// The second activity is built after registration, so its whole lifecycle reaches the
		// recorders; setup() drives create, start and resume.
		ActivityController<AppActivity> second = Robolectric.buildActivity(AppActivity.class).setup();
		second.newIntent(new Intent());
		second.get().onActivityResult(9, 0, null);
		second.pause().stop().destroy();

		// The three lists differ: tracking providers get neither onNewIntent nor onActivityResult,
		// social managers get both, and ad SDKs get only onActivityResult.
		assertEquals(Arrays.asList("onCreate", "onStart", "onResume", "onPause", "onStop", "onDestroy"), tracking.calls);
		assertEquals(Arrays.asList("onCreate", "onStart", "onResume", "onNewIntent", "onActivityResult 9", "onPause", "onStop", "onDestroy"), social.calls);
		assertEquals(Arrays.asList("onCreate", "onStart", "onResume", "onActivityResult 9", "onPause", "onStop", "onDestroy"), ad.calls);
	}

	@Test
	public void backPressGoesToTheActivityOnlyWhenNoAdSdkConsumesIt() {
		Recorder ad = new Recorder();
		// An ad SDK that returns true takes the press, so the activity does not finish.
		ad.consumesBack = true;
		SPSDK.AddAdSDKs(Arrays.asList(ad));
		activity.onBackPressed();
		assertFalse(activity.isFinishing());

		ad.consumesBack = false;
		activity.onBackPressed();
		// The ad SDK is asked on every press, and only its false answer lets the activity handle
		// the press and finish.
		assertEquals(Arrays.asList("onBackPressed", "onBackPressed"), ad.calls);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void appAndDeviceInfo() {
		String androidId = GameCommon.androidId();
		assertFalse(androidId.isEmpty());
		assertEquals(androidId, SPSDK.GetAndroidId());
		assertEquals("com.jaldetra.cgame", GameCommon.getAppPackageName());
		assertEquals("com.jaldetra.cgame", SPSDKJNIBridge.getAppPackageName());
		assertEquals("googleplay", GameCommon.getIAPPlatform());
		// getAndroidVersion gives the API level as an int, while GetOSVersion below gives the
		// release as a string: 35 and "15" for the same device.
		assertEquals(35, GameCommon.getAndroidVersion());
		assertEquals("1.0", GameCommon.getPackageVersion());
		// Up time is whole seconds, elapsedRealtime divided by 1000.
		assertEquals(SystemClock.elapsedRealtime() / 1000, GameCommon.getSysUpTime());
		SPPackageInfo info = SPSDKJNIBridge.FetchPackageInfo();
		assertEquals("1", info.VersionCode);
		assertEquals("1.0", info.VersionName);
		assertEquals("0.0.0.0", SPSDKJNIBridge.getIP());
		assertTrue(SPSDKJNIBridge.isNetworkConnected());
		assertEquals(36, GameCommon.generateGUID().length());
		// Two calls give different values, so each call makes a fresh GUID.
		assertNotEquals(SPSDKJNIBridge.generateGUID(), SPSDKJNIBridge.generateGUID());
		assertEquals(Build.MODEL, SPSDKJNIBridge.GetDeviceModel());
		assertEquals(Build.MODEL, SPSDKJNIBridge.getDeviceCode());
		assertEquals("Android", SPSDKJNIBridge.GetOSType());
		assertEquals("15", SPSDKJNIBridge.GetOSVersion());
		assertEquals("en", SPSDKJNIBridge.GetLanguage());
		assertEquals("US", SPSDKJNIBridge.getRegion());
	}

	@Test
	public void rateAppAndUrlsOpenTheirPages() {
		GameCommon.rateApp();
		// rateApp's page opens only after idle(), while showWebview below starts its activity at
		// once.
		idle();
		assertEquals("market://details?id=com.jaldetra.cgame", shadowOf(activity).getNextStartedActivity().getDataString());
		GameCommon.showWebview("https://example.com/help");
		assertEquals("https://example.com/help", shadowOf(activity).getNextStartedActivity().getDataString());
		// The Amazon generator puts the package into its own store URL form.
		assertEquals("http://www.amazon.com/gp/mas/dl/android?p=com.jaldetra.cgame",
				SPMarketUrl.CreateMarketUrl(new SPMarketUrl.MarketUrlGenAmazon(), "com.jaldetra.cgame"));
	}

	@Test
	public void createObjectFromJsonFillsTheNamedClassOrGivesNull() throws Exception {
		// "class" names the type to build and the other keys fill its fields of the same name; a
		// key with no matching field gives null, not a partly filled object.
		SPPaymentChannelConfig config = (SPPaymentChannelConfig) activity.createObjectFromJson(new JSONObject(
				"{\"class\":\"com.sp.payment.SPPaymentChannelConfig\",\"type\":\"googleplay\",\"selected\":true}"));
		assertEquals("googleplay", config.type);
		assertTrue(config.selected);
		assertNull(activity.createObjectFromJson(new JSONObject(
				"{\"class\":\"com.sp.payment.SPPaymentChannelConfig\",\"no_such_field\":1}")));
	}

	@Test
	public void asyncRunRunsTasksOnTheJavaAndGlThreadsAndDropsThemWithoutAListener() {
		List<String> ran = new ArrayList<String>();
		SPSDK.AsyncRun(() -> ran.add("java"));
		SPSDK.AsyncRunOnGLThread(() -> ran.add("gl"));
		// Neither task runs when posted; after idle() both have run, Java first, in the order
		// posted.
		assertTrue(ran.isEmpty());
		idle();
		assertEquals(Arrays.asList("java", "gl"), ran);

		// Initializing again with a null third argument leaves no listener, so later tasks are
		// dropped and the count stays 2.
		SPSDK.Initialize(activity.getApplicationContext(), activity, null);
		SPSDK.AsyncRun(() -> ran.add("dropped"));
		SPSDK.AsyncRunOnGLThread(() -> ran.add("dropped"));
		idle();
		assertEquals(2, ran.size());
	}

	@Test
	public void gaidIsTheAdvertisingIdFetchedOnStart() throws Exception {
		String id = AdvertisingIdClient.getAdvertisingIdInfo(activity).getId();
		// The id is fetched in the background after start, so the test polls until SPSDK reports
		// it.
		waitFor(() -> id.equals(SPSDK.getGaid()));
		assertEquals(id, SPSDKJNIBridge.getGaid());
	}
}
