package com.jaldetra.cgame;

import android.content.res.Configuration;

import com.sp.ad.SPAdManager;
import com.sp.ad.SPSDKAdChannel;
import com.sp.payment.SPPaymentChannelConfig;

/**
 * The launcher activity: GameCommon with the Google Play payment channel. It handles a rotation
 * itself and passes it to the AdMob channel.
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

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		SPSDKAdChannel admob = SPAdManager.getInstance().GetAdChannel(SPSDKAdChannel.ZEN_SD_AD_CHANNEL_ADMOB);
		if (admob != null) {
			admob.OnDeviceOrientationChange();
		}
	}
}
