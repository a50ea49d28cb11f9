/*
 * Acts as a static facade that a game's host activity drives: Initialize stores the context,
 * activity and listener in static fields that many other methods read. Lifecycle hooks pass each
 * callback to the tracking, social, ad and payment manager singletons, and in some hooks the
 * rewarded-video one, in a fixed order inside one try block, so an exception from one manager
 * skips those after it. Ad channels come either from a JSON string or from the AdMob setup
 * helpers, and both paths end in SPAdManager.RegisterAdChannel. onStart also starts a background
 * advertising-ID lookup whose result getGaid later returns.
 */
package com.sp.spsdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.format.Formatter;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.parse.Parse;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.sp.ad.SPAdManager;
import com.sp.ad.SPAdSDKAdapter;
import com.sp.ad.SPSDKAdChannel;
import com.sp.ad.SPSDKAdChannelAdMob;
import com.sp.payment.SPPaymentChannelManager;
import com.sp.payment.SPPaymentChannelManagerConfig;
import com.sp.pn.SPPnUser;
import com.sp.rewardedvideo.SPRewardedVideoManager;
import com.sp.social.SPSocialManager;
import com.sp.social.SPSocialSDKAdapter;
import com.sp.tracking.ITrackingProvider;
import com.sp.tracking.SPTrackingManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SPSDK {
	private static String TAG = "SPSDK";
	/**
	 * Set by Initialize and null until then; the getters below return empty strings in that case.
	 */
	static Context mContext = null;
	static Activity mActivity = null;

	/**
	 * Receives tasks from AsyncRun and AsyncRunOnGLThread; while null, those methods log and drop
	 * the task.
	 */
	private static SPGameListener mListener = null;
	
	/**
	 * Computed once in Initialize from the manifest meta-data.
	 */
	private static boolean mIsInSandBoxMode = false;
	
	/**
	 * Written on the UI thread by tryGetAdvertisingIdInfo after a successful lookup; stays null
	 * until then or if every lookup fails.
	 */
	static AdvertisingIdClient.Info mAdInfo = null;

	/**
	 * Returns an empty string before Initialize; afterwards it returns the device's ANDROID_ID
	 * secure setting.
	 */
	public static String GetAndroidId()
	{
		if(mContext != null)
		{
			return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		}

		return "";
	}

	public static String getAppPackageName()
	{
		if (mContext != null)
			return mContext.getPackageName();

		return "";
	}

	/**
	 * Returns an empty string until the lookup started in onStart has succeeded, so early callers
	 * must accept an empty value.
	 */
	public static String getGaid()
	{
		if (mAdInfo == null) {
			Log.d(TAG, "getGaid failed, empty string will be returned.");
			return "";
		} else {
			String gaid = mAdInfo.getId();
			Log.d(TAG, "getGaid: " + gaid);
			return gaid;
		}
	}

    public static String getIP()
    {
        if (mContext == null)
        {
            return "";
        }

        WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        return Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
    }

    /**
     * Only the exact meta-data value "sandbox" enables sandbox mode; a missing key yields null,
     * which equals() treats as false.
     */
    private static boolean isInSandBoxMode() {
        String environment = getManifestMetaDataString("GameEnvironment");
        Log.d(TAG, "Game environment is: " + environment);
		if ("sandbox".equals(environment))
			return true;
		else
			return false;
	}

	/**
	 * Returns null when the key is absent, and also when mActivity or the meta-data bundle is
	 * null, because the resulting NullPointerException is caught and logged.
	 */
	private static String getManifestMetaDataString(String key) {
		String ret = null;
		ApplicationInfo ai;
		try {
			ai = mActivity.getPackageManager().getApplicationInfo(
					mActivity.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			ret = bundle.getString(key);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "Failed to load meta-data, NameNotFound: "
					+ e.getMessage());
		} catch (NullPointerException e) {
			Log.e(TAG, "Failed to load meta-data, NullPointer: "
					+ e.getMessage());
		}
		return ret;
	}

	/**
	 * Stores the references before reading the manifest because isInSandBoxMode reads through
	 * mActivity; the listener is also given to the social manager. Returns true in every case.
	 */
	public static boolean Initialize(Context context, Activity activity, SPGameListener listener)
	{
		mContext = context;
		mActivity = activity;
		mListener = listener;
		
		mIsInSandBoxMode = isInSandBoxMode();
		SPSocialManager.getInstance().setGameListener(listener);
		
		return true;
	}

	/**
	 * Returns null before Initialize or when the package lookup fails; otherwise the int version
	 * code becomes a decimal string, e.g. 42 becomes "42".
	 */
	public static SPPackageInfo FetchPackageInfo()
	{
		if(mContext == null)
		{
			Log.e(TAG, "FetchPackageInfo needs mContext to be valid!");
			return null;
		}
		
		SPPackageInfo info = new SPPackageInfo();
		try {
			PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			info.VersionCode = pInfo.versionCode + "";
			info.VersionName = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		
		return info;
	}
	
	/**
	 * Expects both "tracking" and "adchannel" members: get throws JSONException when one is
	 * missing, so a missing "tracking" also skips ad-channel registration. Parse errors are only
	 * printed, and the method returns true regardless.
	 */
	public static boolean InitWithJsonConfig(String strJson)
	{		
		try {
			JSONObject json = new JSONObject(strJson);
			
			RegisterTrackingSDKs((JSONObject)json.get("tracking"));
			RegisterAdChannels((JSONObject)json.get("adchannel"));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return true;
	}

	/**
	 * Walks the tracking config keys and logs any key whose value is not a JSON object, then
	 * passes aTrackingProviders to AddTrackingProviders. A null config logs an error and returns
	 * false.
	 */
	@SuppressWarnings("unchecked")
	private static boolean RegisterTrackingSDKs(JSONObject jsonObj)
	{
		if(jsonObj != null)
		{
			List<ITrackingProvider> aTrackingProviders = new ArrayList<ITrackingProvider>();
			
			for (Iterator keys = jsonObj.keys(); keys.hasNext();) {
				String key = (String) keys.next();

				try {
					if (jsonObj.get(key) instanceof JSONObject) {
						JSONObject tracking = (JSONObject) jsonObj.get(key);
					} else {
						Log.e(TAG, "Failed to parse tracking sdk: " + key);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return AddTrackingProviders(aTrackingProviders);
		}
		else
		{
			Log.e(TAG, "Failed to register tracking sdk, for no config for tracking");
			return false;
		}
	}

	/**
	 * Each key names an ad network, and only object values are looked at. For "admob", getString
	 * and getInt throw when app_unit_id or weight is absent, and an empty id throws too. Each
	 * key's exceptions are caught separately, so the remaining keys are still processed. Returns
	 * true for any non-null config, even if every channel failed.
	 */
	@SuppressWarnings("unchecked")
	private static boolean RegisterAdChannels(JSONObject jsonObj) {
		if (jsonObj != null) {
			for (Iterator keys = jsonObj.keys(); keys.hasNext();) {
				String key = (String) keys.next();

				try {
					if (jsonObj.get(key) instanceof JSONObject) {
						JSONObject adConfig = (JSONObject) jsonObj.get(key);

						// AdMob SDK
						if (key.equals("admob")) {
							String appUnitId = adConfig.getString("app_unit_id");
							int iWeight = adConfig.getInt("weight");

							if (appUnitId == null || appUnitId.length() == 0) {
								throw new Exception("config file does not contain app_unit_id for admob segment");
							}

							if (!AddAdChannel(new SPSDKAdChannelAdMob(mContext, appUnitId), iWeight)) {
								Log.e(TAG, "Failed to add Ad Channel AdMob");
							} else {
								Log.i(TAG, "Add AdChannelAdMob succeessfully!");
							}
							continue;
						}

						// Chartboost SDK
						if (key.equals("chartboost")) {
							
							continue;
						}
					} else {
						Log.e(TAG, "Failed to parse tracking sdk: " + key);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return true;
		} else {
			Log.e(TAG, "Failed to register adchannels, for no config for adchannel");
			return false;
		}
	}
	
	/**
	 * Registers each provider with SPTrackingManager in list order; an empty list registers
	 * nothing and still returns true.
	 */
	public static boolean AddTrackingProviders(List<ITrackingProvider> aTrackingProviders)
	{
		Iterator<ITrackingProvider> it = aTrackingProviders.iterator();
		while(it.hasNext())
		{
			ITrackingProvider tracking = it.next();
			SPTrackingManager.getInstance().RegisterTrackingProvider(tracking);
		}
		
		return true;
	}

	/**
	 * Same pattern for social adapters: registers them in list order and always returns true.
	 */
	public static boolean AddSocialManagers(List<SPSocialSDKAdapter> aSocialSDKs)
	{
		Iterator<SPSocialSDKAdapter> it = aSocialSDKs.iterator();
		while(it.hasNext())
		{
			SPSocialSDKAdapter social = it.next();
			SPSocialManager.getInstance().RegisterSocialManager(social);
		}
		
		return true;
	}
	
	/**
	 * Same pattern for ad SDK adapters: registers them in list order and always returns true.
	 */
	public static boolean AddAdSDKs(List<SPAdSDKAdapter> aAdSDKs)
	{
		Iterator<SPAdSDKAdapter> it = aAdSDKs.iterator();
		while(it.hasNext())
		{
			SPAdSDKAdapter ad = it.next();
			SPAdManager.getInstance().RegisterNewAdSDK(ad);
		}
		
		return true;
	}
	
	public static boolean AddPaymentChannelsFromConfig(SPPaymentChannelManagerConfig _config)
	{
		SPPaymentChannelManager.getInstance().createChannelsFromConfig(_config);
		return true;
	}
	
	/**
	 * Passes the weight through unchanged. JSON config supplies it from its "weight" field, and
	 * the AdMob helpers below always use 100.
	 */
	public static boolean AddAdChannel(SPSDKAdChannel adChannel, int iWeight)
	{
		SPAdManager.getInstance().RegisterAdChannel(adChannel, iWeight);
		return true;
	}
	
	/**
	 * The listener from Initialize decides which thread runs the task; before Initialize, tasks
	 * are logged and discarded, not queued.
	 */
	public static void AsyncRun(final Runnable task)
	{
		if(mListener==null)
		{
			Log.e(TAG, "SPSDK is not initialized correctly, no SPGameListener exist!");
			return;
		}
	
		mListener.runOnJavaThread(task);
	}
	
	/**
	 * Same guard as AsyncRun, but the task goes to the listener's GL-thread runner.
	 */
	public static void AsyncRunOnGLThread(final Runnable task)
	{
		if(mListener==null)
		{
			Log.e(TAG, "SPSDK is not initialized correctly, no SPGameListener exist!");
			return;
		}
	
		mListener.runOnGLThread(task);
	}

	/**
	 * The rewarded-video manager takes part here and in onPause and onResume, but not in onStart,
	 * onStop or onDestory.
	 */
	public static void onCreate(Bundle savedInstanceState)
	{
		try{
			SPTrackingManager.getInstance().onCreate(savedInstanceState);
			SPSocialManager.getInstance().onCreate(savedInstanceState);
			SPAdManager.getInstance().onCreate(savedInstanceState);
			SPPaymentChannelManager.getInstance().onCreate(savedInstanceState);
			SPRewardedVideoManager.getInstance().onCreate(savedInstanceState);
		}catch(Exception e)
		{
			if(e != null)
			{
				e.printStackTrace();
			}
		}
	}
	
	public static void onDestory()
	{
		try{
			SPTrackingManager.getInstance().onDestroy();
			SPSocialManager.getInstance().onDestroy();
			SPAdManager.getInstance().onDestory();
			SPPaymentChannelManager.getInstance().onDestory();
		}catch(Exception e)
		{
			if(e != null)
			{
				e.printStackTrace();
			}
		}
	}

	public static void onPause()
	{
		try {
			SPTrackingManager.getInstance().onPause();
			SPSocialManager.getInstance().onPause();
			SPAdManager.getInstance().onPause();
			SPPaymentChannelManager.getInstance().onPause();
			SPRewardedVideoManager.getInstance().onPause();
		}catch(Exception e)
		{
			if(e != null)
			{
				e.printStackTrace();
			}
		}
	}

	public static void onResume()
	{
		try{
			SPTrackingManager.getInstance().onResume();
			SPSocialManager.getInstance().onResume();
			SPAdManager.getInstance().onResume();
			SPPaymentChannelManager.getInstance().onResume();
			SPRewardedVideoManager.getInstance().onResume();
		}catch(Exception e)
		{
			if(e != null)
			{
				e.printStackTrace();
			}
		}
	}

	public static void onStart()
	{
		try{
			SPTrackingManager.getInstance().onStart();
			SPSocialManager.getInstance().onStart();
			SPAdManager.getInstance().onStart();
			SPPaymentChannelManager.getInstance().onStart();

			// Runs only after every manager's onStart has returned, because it shares their try
			// block. It is called on each start, so each start launches a new lookup thread.
			tryGetAdvertisingIdInfo();
		}catch(Exception e)
		{
			if(e != null)
			{
				e.printStackTrace();
			}
		}
	}
	
	public static void onStop()
	{
		try{
			SPTrackingManager.getInstance().onStop();
			SPSocialManager.getInstance().onStop();
			SPAdManager.getInstance().onStop();
			SPPaymentChannelManager.getInstance().onStop();
		}catch(Exception e)
		{
			if(e != null)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Every manager receives every result whatever the request code, in the order payment, social,
	 * ad.
	 */
	public static void onActivityResult(int RequestCode, int ResultCode, Intent Data)
	{
		try{
			SPPaymentChannelManager.getInstance().onActivityResult(RequestCode, ResultCode, Data);
			SPSocialManager.getInstance().onActivityResult(RequestCode, ResultCode, Data);
			SPAdManager.getInstance().onActivityResult(RequestCode, ResultCode, Data);

			ResultOfShowingFyberRewardedVideo(RequestCode, ResultCode, Data);
		}catch(Exception e)
		{
			if(e != null)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Consults only the ad manager and returns its answer directly; unlike the other hooks, an
	 * exception here is not caught.
	 */
	public static boolean onBackPressed()
	{		
		return SPAdManager.getInstance().onBackPressed();
	}
	
	public static void onNewIntent(Intent _data)
	{
		try{
			SPSocialManager.getInstance().onNewIntent(_data);
			SPPaymentChannelManager.getInstance().onNewIntent(_data);
		}catch(Exception e)
		{
			if(e != null)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Does nothing unless both credentials are non-null and non-empty. The subclass is registered
	 * and the local datastore enabled before Parse.initialize, as Parse requires; saveEventually
	 * queues the installation record to be saved when the network allows.
	 */
	public static void InitializePn(Application game, String parseApplicationId, String parseClientKey) {
		if (parseApplicationId != null && parseApplicationId.length() != 0
				&& parseClientKey != null && parseClientKey.length() != 0) {
			ParseObject.registerSubclass(SPPnUser.class);
			Parse.enableLocalDatastore(game);

			Parse.initialize(game, parseApplicationId, parseClientKey);

			ParseInstallation.getCurrentInstallation().saveEventually();
		}
	}



	public static void InitializeRewardedVideoSdk(Context context)
	{
		Log.i(TAG, "initializing the rewarded video sdk.");
	}

	public static void InitializeRewardedVideoMediationFyberSdk(Activity activity, String fyberAppId, String fyberSecurityToken)
	{
	}

	public static boolean IsApplovinRewardedVideoReady()
	{
		Log.i(TAG, "IsApplovinRewardedVideoReady is called.");
		return false;
	}

	public static void ShowApplovinRewardedVideo()
	{
	}

	public static void RequestFyberRewardedVideo()
	{
	}

	public static boolean IsFyberRewardedVideoReady()
	{
		return false;
	}

	public static void ShowFyberRewardedVideo()
	{
	}

	public static void ResultOfShowingFyberRewardedVideo(int RequestCode, int ResultCode, Intent Data)
	{
	}

	private static native void OnRewardedVideoBegin();

	private static native void OnRewardedVideoEnd();

	private static native void OnRewardedVideoFinished();



	/**
	 * getAdvertisingIdInfo blocks and may not run on the main thread, hence the worker thread. The
	 * result reaches mAdInfo on the UI thread only when both it and mActivity are non-null, so a
	 * failed lookup leaves any earlier value in place.
	 */
	private static void tryGetAdvertisingIdInfo() {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				AdvertisingIdClient.Info adInfo = null;
				try {
					adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext);
				} catch (GooglePlayServicesNotAvailableException e) {
					e.printStackTrace();
				} catch (GooglePlayServicesRepairableException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// Copied into a final local so the UI-thread Runnable can capture it.
					final AdvertisingIdClient.Info theAdInfo = adInfo;
					if (mActivity != null && adInfo != null) {
						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mAdInfo = theAdInfo;
							}
						});
					}
				}
			}
		});

		thread.start();
	}

	/**
	 * Inserts interstitial units in reverse array order, so the last id gets priority index 0. For
	 * ids {a, b, c}, c gets 0, b gets 1 and a gets 2. A banner is added only for a non-empty id.
	 * Any exception, such as from a null array, is printed, and then no channel is registered.
	 */
	public static void initAdMob(String[] interstitialUnitIds, int cacheStrategy,
							String bannerUnitId) {
		try {
			SPSDKAdChannelAdMob admob = new SPSDKAdChannelAdMob();
			admob.setInterstitialAdCacheStrategy(cacheStrategy);
			int priorityIndex = 0;
			for (int i = interstitialUnitIds.length - 1; i >= 0; --i) {
				admob.insertAdController(mContext, interstitialUnitIds[i], priorityIndex++);
			}

			if (bannerUnitId != null && !bannerUnitId.isEmpty()) {
				admob.insertAdBannerController(mActivity, bannerUnitId);
			}
			SPSDK.AddAdChannel(admob, 100);
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Single-unit variant: the interstitial id goes to the constructor instead of
	 * insertAdController, and the optional banner and weight 100 follow the same rules as
	 * initAdMob.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static void initDefaultAdMob(String interstitialUnitId, int cacheStrategy,
								String bannerUnitId) {
		try {
			SPSDKAdChannelAdMob admob = new SPSDKAdChannelAdMob(mContext, interstitialUnitId);
			admob.setInterstitialAdCacheStrategy(cacheStrategy);
			if (bannerUnitId != null && !bannerUnitId.isEmpty()) {
				admob.insertAdBannerController(mActivity, bannerUnitId);
			}
			SPSDK.AddAdChannel(admob, 100);
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns true while the active network is connected or still connecting; with no active
	 * network, getActiveNetworkInfo returns null and the result is false.
	 */
	public static boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();

		return networkInfo != null && networkInfo.isConnectedOrConnecting();
	}
}
