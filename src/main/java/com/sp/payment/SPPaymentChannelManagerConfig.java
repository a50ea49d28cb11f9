/*
 * Gathers the payment channel configs together with their activity and an enable switch.
 * AddChannelConfig appends them in call order and keeps duplicates.
 */
package com.sp.payment;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * What SPPaymentChannelManager.createChannelsFromConfig builds its channels from.
 */
public class SPPaymentChannelManagerConfig {
	public Activity context;
	public boolean enable;
	public List<SPPaymentChannelConfig> channel_configs = new ArrayList<SPPaymentChannelConfig>();

	public void AddChannelConfig(SPPaymentChannelConfig channel_config) {
		channel_configs.add(channel_config);
	}
}
