package com.sp.payment;

/**
 * A product as the store reports it.
 */
public class SPPaymentSkuData {
	public String product_id;
}
