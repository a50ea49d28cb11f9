package com.sp.ad;

/**
 * An ad network as the game sees it, looked up by its channel name.
 */
public abstract class SPSDKAdChannel {

	public static final String ZEN_SD_AD_CHANNEL_ADMOB = "admob";

	public abstract String GetChannelName();
	public abstract boolean IsAdReady();
	public abstract boolean IsCrossPromoteSupported();
	public abstract void ShowAd(int iFlag, String adFlag);
	public abstract void ShowAdWhenReady(int iFlag, String adFlag);
	public abstract void ShowCrossPromoteAd(int iFlag);
	public abstract void LoadAd();
	public abstract void ShowBannerAd(boolean landscapeBannerAdSupported, boolean portraitBannerAdSupported);
	public abstract void HideBannerAd();
	public abstract void OnDeviceOrientationChange();

	/**
	 * Implemented in native code: result 0 when the ad was shown and closed, 1 when the channel had
	 * no ad ready, 2 when no channel could show it.
	 */
	public static native void DidAdFinished(String channel, int result, int flag);
}
