// Stand-in for the game's Google Play billing channel (Google Play billing is not rebuilt). It
// answers unpaid: a purchase fails unless a test's own call to answerPaid(true) lets it complete,
// and then the product is owned. Products are reported by the ids asked for.
package com.sp.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SPPaymentChannelGooglePlay implements SPPaymentChannel {
	private static boolean s_answerPaid = false;

	private SPPaymentChannelConfig m_config;
	private SPPaymentListener m_listener;
	private List<SPPaymentPurchaseData> m_ownedProducts = new ArrayList<SPPaymentPurchaseData>();

	/**
	 * For tests only: whether the store takes the payment of the purchases that follow.
	 */
	public static void answerPaid(boolean paid) {
		s_answerPaid = paid;
	}

	@Override
	public SPPaymentChannelConfig getConfig() {
		return m_config;
	}

	@Override
	public String getPaymentChannelName() {
		return "googleplay";
	}

	@Override
	public void init(SPPaymentChannelConfig config, Activity context, SPPaymentListener listener) {
		m_config = config;
		m_listener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	@Override
	public void onNewIntent(Intent intent) {
	}

	@Override
	public List getOwnedProducts() {
		return m_ownedProducts;
	}

	@Override
	public void iapAdSuccess(String orderId, String product_id, String token) {
		m_listener.onPurchaseFinished(0, own(orderId, product_id, token), null);
	}

	@Override
	public void purchase(String strSku) {
		if (!s_answerPaid) {
			SPPaymentPurchaseData purchase_data = new SPPaymentPurchaseData();
			purchase_data.product_id = strSku;
			m_listener.onPurchaseFinished(1, purchase_data, "payment declined");
			return;
		}
		m_listener.onPurchaseFinished(0, own(UUID.randomUUID().toString(), strSku, UUID.randomUUID().toString()), null);
	}

	@Override
	public void requestProducts(String[] sku) {
		Map<String, SPPaymentSkuData> sku_data = new HashMap<String, SPPaymentSkuData>();
		for (String product_id : sku) {
			SPPaymentSkuData data = new SPPaymentSkuData();
			data.product_id = product_id;
			sku_data.put(product_id, data);
		}
		m_listener.onReceiveProducts(0, sku_data, null);
	}

	private SPPaymentPurchaseData own(String orderId, String product_id, String token) {
		SPPaymentPurchaseData purchase_data = new SPPaymentPurchaseData();
		purchase_data.order_id = orderId;
		purchase_data.product_id = product_id;
		purchase_data.token = token;
		m_ownedProducts.add(purchase_data);
		return purchase_data;
	}
}
