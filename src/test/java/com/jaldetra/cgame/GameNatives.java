/*
 * Robolectric shadows that replace the game's static native methods. Each one appends a text line,
 * made of the method name and its arguments, to the shared calls list, and tests compare against
 * those lines. GameTestBase clears the list before each test.
 */
package com.jaldetra.cgame;

import com.jaldetra.ad.InterstitialAdListener;
import com.sp.ad.SPSDKAdChannel;
import com.sp.payment.SPPaymentChannelManager;
import com.sp.payment.SPPaymentPurchaseData;
import com.sp.payment.SPPaymentSkuData;

import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the game's native side: each shadow records the native callback it receives, with
 * its arguments, in calls.
 */
public class GameNatives {
	/**
	 * A CopyOnWriteArrayList lets callbacks on other threads append while a test reads the list.
	 */
	public static final List<String> calls = new CopyOnWriteArrayList<String>();

	@Implements(SPSDKAdChannel.class)
	public static class AdChannel {
		@Implementation
		protected static void DidAdFinished(String channel, int result, int flag) {
			// For example, DidAdFinished("admob", 0, 3) records "DidAdFinished admob 0 3".
			calls.add("DidAdFinished " + channel + " " + result + " " + flag);
		}
	}

	@Implements(InterstitialAdListener.class)
	public static class Interstitial {
		@Implementation
		protected static void onShowAdFailed(String adFlag) {
			calls.add("onShowAdFailed " + adFlag);
		}
	}

	@Implements(SPPaymentChannelManager.class)
	public static class Payment {
		@Implementation
		protected static void NativeOnReceivedProducts(Map<String, SPPaymentSkuData> sku_data) {
			// The SKU ids pass through a TreeSet, so the line does not depend on map order: keys b
			// and a record as "NativeOnReceivedProducts [a, b]".
			calls.add("NativeOnReceivedProducts " + new TreeSet<String>(sku_data.keySet()));
		}

		@Implementation
		protected static void NativeDidFailedTransaction(SPPaymentPurchaseData iap_data, int error_code) {
			calls.add("NativeDidFailedTransaction " + product(iap_data) + " " + error_code);
		}

		@Implementation
		protected static void NativeCancelledTransaction(SPPaymentPurchaseData iap_data) {
			calls.add("NativeCancelledTransaction " + product(iap_data));
		}

		@Implementation
		protected static void NativeDidCompleteTransactionLocally(SPPaymentPurchaseData iap_data) {
			calls.add("NativeDidCompleteTransactionLocally " + product(iap_data));
		}

		@Implementation
		protected static void NativeDidCompleteTransactionAndVerifySucceed(SPPaymentPurchaseData iap_data) {
			calls.add("NativeDidCompleteTransactionAndVerifySucceed " + product(iap_data));
		}

		/**
		 * A null purchase is recorded as the word null, for example "NativeCancelledTransaction
		 * null".
		 */
		private static String product(SPPaymentPurchaseData iap_data) {
			return iap_data == null ? null : iap_data.product_id;
		}
	}
}
