package com.jaldetra.ad;

/**
 * Receives the in-app purchases made from an ad.
 */
public interface AdControllerIapListener {
	void onInAppPurchaseSuccess(String orderId, String productId, String token);
}
