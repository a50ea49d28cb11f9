package com.jaldetra.cgame;

/**
 * The game's build settings: its name resource and the store and payment parameters.
 */
public class AppConfig {
	public static int appnameRes = R.string.app_name;
	public static ParamConfig paramConfig = new ParamConfig();

	static {
		paramConfig.marketUrl = new ParamConfig.MarketUrlGenGooglePlay();
		paramConfig.PREFER_IAP = "googleplay";
		paramConfig.SUPPORT_IAPS = new String[] { "googleplay" };
	}
}
