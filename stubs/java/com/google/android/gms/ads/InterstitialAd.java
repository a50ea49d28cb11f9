// Stand-in for the Google Mobile Ads SDK's interstitial (not served): loads as AdRequest answers;
// show() opens the loaded ad and the user closes it at once, on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.purchase.InAppPurchaseListener;

public class InterstitialAd {
	private AdListener mAdListener;
	private String mAdUnitId;
	private boolean mLoaded = false;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		mAdListener = listener;
	}

	/**
	 * Nothing can be bought in this stand-in's ads, so the listener is never called.
	 */
	public void setInAppPurchaseListener(InAppPurchaseListener listener) {
	}

	public void loadAd(AdRequest request) {
		request.answer(mAdUnitId, mAdListener, new Runnable() {
			@Override
			public void run() {
				mLoaded = true;
			}
		});
	}

	public boolean isLoaded() {
		return mLoaded;
	}

	public void show() {
		if (!mLoaded) {
			return;
		}
		mLoaded = false;
		mAdListener.onAdOpened();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mAdListener.onAdClosed();
			}
		});
	}
}
