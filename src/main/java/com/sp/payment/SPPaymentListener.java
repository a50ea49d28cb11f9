package com.sp.payment;

import java.util.Map;

/**
 * Receives a channel's results. result is 0 on success, 1 on error and 2 when cancelled.
 */
public interface SPPaymentListener {
	void onPurchaseFinished(int result, SPPaymentPurchaseData purchase_data, String error_msg);
	void onVerifyFinished(int result, SPPaymentPurchaseData purchase_data, String error_msg);
	void onReceiveProducts(int result, Map<String, SPPaymentSkuData> sku_data, String error_msg);
}
