package com.sp.payment;

/**
 * A purchase as the store reports it.
 */
public class SPPaymentPurchaseData {
	public String order_id;
	public String product_id;
	public String token;
}
