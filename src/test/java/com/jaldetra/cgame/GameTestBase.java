package com.jaldetra.cgame;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.Signature;
import android.os.Looper;
import android.provider.Settings;

import androidx.test.platform.app.InstrumentationRegistry;

import com.jaldetra.server.ParseServerStandIn;
import com.parse.Parse;
import com.sp.ad.SPAdManager;
import com.sp.payment.SPPaymentChannelGooglePlay;
import com.sp.payment.SPPaymentChannelManager;
import com.sp.pn.SPParsePushBroadcastReceiver;
import com.sp.social.SPSocialManager;
import com.sp.tracking.SPTrackingManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * Each test is a fresh start of the app from its manifest, against the Parse server stand-in: the
 * package is installed as a device's installer does it (normal permissions granted, the package
 * signed) on a device with an Android id, then the Application and the launcher activity start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
	protected ActivityController<AppActivity> controller;
	protected AppActivity activity;

	@BeforeClass
	public static void startParseServer() throws Exception {
		ParseServerStandIn.start();
	}

	@Before
	public void launch() throws Exception {
		GameNatives.calls.clear();
		ShadowInstrumentation instrumentation = Shadow.extract(InstrumentationRegistry.getInstrumentation());
		Method grant = ShadowInstrumentation.class.getDeclaredMethod("grantPermissions", String[].class);
		grant.setAccessible(true);
		grant.invoke(instrumentation, (Object) new String[] { Manifest.permission.INTERNET,
				Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE });
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature("cafebabe") };
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		controller = Robolectric.buildActivity(AppActivity.class).setup();
		activity = controller.get();
	}

	/**
	 * Parse and the managers are process-wide: the next test starts as a new process would.
	 */
	@After
	public void endProcess() throws Exception {
		Method destroy = Parse.class.getDeclaredMethod("destroy");
		destroy.setAccessible(true);
		destroy.invoke(null);
		for (Class<?> manager : new Class<?>[] { SPAdManager.class, SPTrackingManager.class, SPSocialManager.class,
				SPPaymentChannelManager.class }) {
			Field instance = manager.getDeclaredField("s_instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		SPParsePushBroadcastReceiver.unregisterListener();
		SPPaymentChannelGooglePlay.answerPaid(false);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the main looper until the condition holds, for answers that come from other threads.
	 */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); ++i) {
			idle();
			Thread.sleep(25);
		}
		assertTrue(condition.getAsBoolean());
	}
}
