// Stand-in for the Google Mobile Ads SDK (not served): told of a purchase completed from an ad.
package com.google.android.gms.ads.purchase;

public interface InAppPurchaseListener {
	void onInAppPurchaseSuccess(String orderId, String productId, String token);
}
