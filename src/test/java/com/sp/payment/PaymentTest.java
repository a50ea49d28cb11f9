/*
 * Drives purchases through SPPaymentChannelManager and reports their outcomes to native code as
 * GameNatives calls. SPPaymentChannelGooglePlay.answerPaid decides whether a purchase gets paid.
 * The tests also check how channels are picked from a config. A selected channel wins over
 * defaults, and a class that cannot be loaded is skipped. A default channel is used only when none
 * is selected, and owned products are read from the current channel.
 */
package com.sp.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.jaldetra.cgame.GameNatives;
import com.jaldetra.cgame.GameTestBase;
import com.sp.spsdk.SPSDKJNIBridge;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class PaymentTest extends GameTestBase {
	/**
	 * Channel class name given to the configs below.
	 */
	private static final String STAND_IN = "com.sp.payment.SPPaymentChannelGooglePlay";

	private static SPPaymentChannelConfig channel(String className, boolean selected, boolean isDefault) {
		SPPaymentChannelConfig config = new SPPaymentChannelConfig();
		config.channel_class_name = className;
		config.selected = selected;
		config.is_default = isDefault;
		return config;
	}

	/**
	 * A new manager, as after onDestory, set up from a config with these channels.
	 */
	private SPPaymentChannelManager managerWith(boolean enable, SPPaymentChannelConfig... channels) {
		// onDestory clears the singleton's channels, so createChannelsFromConfig starts over with
		// only these configs.
		SPPaymentChannelManager.getInstance().onDestory();
		SPPaymentChannelManagerConfig config = new SPPaymentChannelManagerConfig();
		config.context = activity;
		config.enable = enable;
		for (SPPaymentChannelConfig channel : channels) {
			config.AddChannelConfig(channel);
		}
		SPPaymentChannelManager.getInstance().createChannelsFromConfig(config);
		return SPPaymentChannelManager.getInstance();
	}

	/**
	 * Asserts the owned product ids in order and returns the list for further checks.
	 */
	private static List<?> owned(String... products) {
		List<?> owned = SPPaymentChannelManager.getInstance().getOwnedProducts();
		assertEquals(products.length, owned.size());
		for (int i = 0; i < products.length; ++i) {
			assertEquals(products[i], ((SPPaymentPurchaseData) owned.get(i)).product_id);
		}
		return owned;
	}

	@Test
	public void purchaseThroughGooglePlayFailsUnpaidAndCompletesWhenPaid() {
		// Unpaid, the purchase fails with code 1 and nothing is owned; after answerPaid(true) the
		// next purchase completes locally and is owned.
		SPSDKJNIBridge.Purchase("gems_100");
		idle();
		owned();
		SPPaymentChannelGooglePlay.answerPaid(true);
		SPSDKJNIBridge.Purchase("gems_500");
		idle();
		assertEquals(Arrays.asList("NativeDidFailedTransaction gems_100 1", "NativeDidCompleteTransactionLocally gems_500"), GameNatives.calls);
		owned("gems_500");
	}

	@Test
	public void purchaseIsRefusedWhenDisabledAndCancelledWithAnAlertWithoutChannel() {
		// A disabled manager refuses with product null and code 1; an enabled one with no channels
		// cancels and shows an "Error" alert with an "OK" button.
		managerWith(false, channel(STAND_IN, true, false));
		SPSDKJNIBridge.Purchase("gems_100");
		idle();
		managerWith(true);
		SPSDKJNIBridge.Purchase("gems_100");
		idle();
		assertEquals(Arrays.asList("NativeDidFailedTransaction null 1", "NativeCancelledTransaction null"), GameNatives.calls);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals("Error", shadowOf(alert).getTitle().toString());
		assertEquals("OK", alert.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void productsInfoReachesNative() {
		// The ids come back as gems_100, gems_500, not in the order they were asked.
		SPSDKJNIBridge.GetProductsInfo(new String[] { "gems_500", "gems_100" });
		idle();
		assertEquals(Arrays.asList("NativeOnReceivedProducts [gems_100, gems_500]"), GameNatives.calls);
	}

	@Test
	public void channelsFromConfigFollowTheSelectedAndDefaultRules() {
		SPPaymentChannelGooglePlay.answerPaid(true);
		// NoSuchChannel cannot be loaded and is skipped; the selected channel then takes
		// precedence over both defaults.
		SPPaymentChannelManager manager = managerWith(true, channel("com.example.NoSuchChannel", true, false),
				channel(STAND_IN, false, true), channel(STAND_IN, true, false), channel(STAND_IN, false, true));
		manager.purchase("gems_100");
		Object selected = owned("gems_100");
		// Adding a default while a selected channel is current changes nothing: the same owned
		// list remains.
		manager.addChannelFromConfig(channel(STAND_IN, false, true));
		assertEquals(selected, owned("gems_100"));
		// A new selected channel replaces the current one, and its owned list starts empty.
		manager.addChannelFromConfig(channel(STAND_IN, true, false));
		owned();

		// With nothing selected, the default channel handles the purchase.
		managerWith(true, channel(STAND_IN, false, true), channel(STAND_IN, false, false)).purchase("gems_100");
		owned("gems_100");
		// A default added later becomes current when no channel is selected, so the purchase goes
		// through it.
		managerWith(true, channel(STAND_IN, false, false)).addChannelFromConfig(channel(STAND_IN, false, true));
		SPPaymentChannelManager.getInstance().purchase("gems_100");
		owned("gems_100");
	}

	@Test
	public void adPurchasesAndActivityResultsGoToTheChannels() {
		// An in-app purchase success completes locally and stores its order id with the owned
		// product.
		SPPaymentChannelManager.getInstance().onInAppPurchaseSuccess("order-1", "no_ads", "token-1");
		idle();
		assertEquals(Arrays.asList("NativeDidCompleteTransactionLocally no_ads"), GameNatives.calls);
		assertEquals("order-1", ((SPPaymentPurchaseData) owned("no_ads").get(0)).order_id);
		// No channel handles request code 1, so the manager answers false.
		assertFalse(SPPaymentChannelManager.getInstance().onActivityResult(1, 0, null));
	}
}
