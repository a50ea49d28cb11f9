/*
 * Wraps one AdMob InterstitialAd and serves as its AdListener, so the SDK's load, open and close
 * events come back into this object. Load results go to AdMobInterstitialViewManager through
 * onCacheSucceeded and onCacheFailed, and an opened ad goes through onAdDisplayed. A show request
 * made before the ad has loaded is parked in the manager's ready flag and ad flag, then replayed
 * by onAdLoaded. mFlag carries the caller's flag from the show request to onAdFinished.
 */
package com.jaldetra.ad;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.purchase.InAppPurchaseListener;
import com.sp.ad.AdMobInterstitialViewManager;

/**
 * Owns one interstitial for one unit id. Load results and displays go to the manager, the end of a
 * display to the AdControllerListener.
 */
public class AdmobInterstitialViewController extends AdListener {
	private static String TAG = "adchannel_admob";

	private InterstitialAd mInterstitialAd;
	private String mAdmobUnitId;
	private AdControllerListener mListener;
	private AdMobInterstitialViewManager mManager;
	/**
	 * The flag of the latest show request, reported back when the ad closes.
	 */
	private int mFlag = 0;

	public AdmobInterstitialViewController(Context context, String admobUnitId, AdControllerListener listener,
			AdMobInterstitialViewManager manager) {
		this(context, admobUnitId, listener, null, manager);
	}

	public AdmobInterstitialViewController(Context context, String admobUnitId, AdControllerListener listener,
			final AdControllerIapListener iapListener, AdMobInterstitialViewManager manager) {
		mAdmobUnitId = admobUnitId;
		mListener = listener;
		mManager = manager;
		mInterstitialAd = new InterstitialAd(context);
		mInterstitialAd.setAdUnitId(admobUnitId);
		// Registering this object routes the SDK's load, open and close events to the overrides
		// below.
		mInterstitialAd.setAdListener(this);
		if (iapListener != null) {
			// The anonymous listener only passes the three purchase values on to iapListener
			// unchanged.
			mInterstitialAd.setInAppPurchaseListener(new InAppPurchaseListener() {
				@Override
				public void onInAppPurchaseSuccess(String orderId, String productId, String token) {
					iapListener.onInAppPurchaseSuccess(orderId, productId, token);
				}
			});
		}
	}

	public String getAdmobUnitId() {
		return mAdmobUnitId;
	}

	public boolean isLoaded() {
		return mInterstitialAd.isLoaded();
	}

	public void loadAd() {
		Log.d(TAG, "the interstitial ad (admob id: " + mAdmobUnitId + ") is loading.");
		mInterstitialAd.loadAd(new AdRequest.Builder().build());
	}

	public void showAd(int iFlag, String adFlag) {
		// When nothing is loaded, the listener gets result 1 and the native side gets
		// onShowAdFailed straight away; mFlag keeps its old value.
		if (!mInterstitialAd.isLoaded()) {
			mListener.onAdFinished(1, iFlag);
			InterstitialAdListener.onShowAdFailed(adFlag);
			return;
		}
		// Stored before show() so that onAdClosed reports this request's flag.
		mFlag = iFlag;
		mInterstitialAd.show();
	}

	/**
	 * Shows the ad now, or keeps the request with the manager so that the next loaded ad is shown.
	 */
	public void showAdWhenReady(int iFlag, String adFlag) {
		if (mInterstitialAd.isLoaded()) {
			showAd(iFlag, adFlag);
		} else {
			mFlag = iFlag;
			mManager.setHasAdShownWhenReady();
			mManager.setAdFlag(adFlag);
		}
	}

	@Override
	public void onAdLoaded() {
		Log.d(TAG, "the interstitial ad (admob id: " + mAdmobUnitId + ") is loaded.");
		// The manager hears of the load before any parked show request is served.
		mManager.onCacheSucceeded(mAdmobUnitId);
		if (mManager.getHasAdShownWhenReady()) {
			// Cleared before showAd, otherwise the next onAdLoaded would show another ad for the
			// same request.
			mManager.unsetHasAdShownWhenReady();
			showAd(mFlag, mManager.getAdFlag());
		}
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		Log.d(TAG, "the interstitial ad (admob id: " + mAdmobUnitId + ") failed to load: " + errorCode);
		mManager.onCacheFailed(mAdmobUnitId);
	}

	@Override
	public void onAdOpened() {
		mManager.onAdDisplayed(mAdmobUnitId);
	}

	@Override
	public void onAdClosed() {
		mListener.onAdFinished(0, mFlag);
	}
}
