package com.jaldetra.cgame;

import com.sp.payment.SPPaymentChannelConfig;

/**
 * The launcher activity: GameCommon with the Google Play payment channel.
 */
public class AppActivity extends GameCommon {
	@Override
	protected SPPaymentChannelConfig createPaymentGooglePlayConfig() {
		SPPaymentChannelConfig config = new SPPaymentChannelConfig();
		config.channel_class_name = "com.sp.payment.SPPaymentChannelGooglePlay";
		config.type = "googleplay";
		config.is_default = true;
		return config;
	}
}
