/*
 * Per-channel settings the manager reads when building and selecting payment channels.
 */
package com.sp.payment;

public class SPPaymentChannelConfig {

	public String channel_class_name;
	public String device_id;
	public String type;
	public boolean is_default;
	public boolean selected;
	public String verify_url;
}
