/*
 * Places one AdMob banner at the bottom of an activity's content and shows it only while the
 * current orientation is one the caller allowed. The constructor starts loading the ad at once,
 * and showBannerAd does nothing until the onAdLoaded callback has set the loaded flag.
 * showBannerAd, hideBannerAd and OnDeviceOrientationChange share the shown flag and the two
 * orientation flags. Each path that shows the banner goes through setBannerPosition, which
 * attaches the view. hideBannerAd and OnDeviceOrientationChange detach the view so that a later
 * setBannerPosition can add it again.
 */
package com.jaldetra.ad;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AdmobBannerViewController extends AdListener {
	private static String TAG = "adchannel_admob";
	
	private AdView mAdView = null;
	private Activity mActivity = null;
	private Context mContext = null;
	/**
	 * True from a successful showBannerAd until hideBannerAd, even while the current orientation
	 * keeps the banner hidden, so OnDeviceOrientationChange knows to reconsider it.
	 */
	private boolean mBannerShown = false;
	private boolean mLandscapeSupported = false;
	private boolean mPortraitSupported = false;
	
	/**
	 * Set only by onAdLoaded and never reset; showBannerAd returns early until it is true.
	 */
	private boolean m_isAdBannerLoaded = false;
	public AdmobBannerViewController(Activity activity, String admobUnitId) {
		mActivity = activity;
		mContext = activity.getApplicationContext();
		mAdView = new AdView(mContext);
		mAdView.setAdListener(this);
		mAdView.setAdSize(AdSize.BANNER);
		mAdView.setAdUnitId(admobUnitId);
		// The request is sent from the constructor, so loading begins before any show call; the
		// emulator is registered as a test device.
		AdRequest adRequest = new AdRequest.Builder()
								.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)//simulator
								.addTestDevice("YOUR_TEST_DEVICE_ID")
								.build();
		mAdView.loadAd(adRequest);				
		
		mAdView.setBackgroundColor(android.graphics.Color.BLACK);
		// This second call is the one that stays in effect, leaving the banner background
		// transparent.
		mAdView.setBackgroundColor(android.graphics.Color.TRANSPARENT);		
	}

	public void showBannerAd(boolean landscapeBannerAdSupported, boolean portraitBannerAdSupported) {
		Log.d(TAG, "showBannerAd(landscapeBannerAdSupported: " + landscapeBannerAdSupported + ", "
				+ "portraitBannerAdSupported: " + portraitBannerAdSupported + ") is called.");
		
		if(!m_isAdBannerLoaded) {
			Log.d(TAG, "goddamnit, the ad has not been loaded.");
			return;			
		}
		
		mLandscapeSupported = landscapeBannerAdSupported;
		mPortraitSupported = portraitBannerAdSupported;
		
		// Repeated calls while shown only update the orientation flags, so the view is attached
		// once.
		if (!mBannerShown) {
			mBannerShown = true;
			boolean currentDeviceOrientation = isLandscape();
			// For example, portrait with (true, false) gives needShow false: the banner stays
			// hidden, but mBannerShown is already true, so a later rotation to landscape shows it.
			boolean needShow = (  (currentDeviceOrientation && mLandscapeSupported)
									 || (!currentDeviceOrientation && mPortraitSupported));
			if (needShow) {
				setBannerPosition();
				mAdView.setVisibility(View.VISIBLE);
			}
		}
	}

	public void hideBannerAd() {
		
		if (mBannerShown) {			
			mBannerShown = false;
			mLandscapeSupported = false;
			mPortraitSupported = false;
			mAdView.setVisibility(View.GONE);
			
			// Detaching lets a later setBannerPosition add the same view again, because Android
			// refuses to add a view that already has a parent.
			ViewGroup parent = ((ViewGroup)mAdView.getParent());
			if( parent != null ) {
				parent.removeView(mAdView);
			}
		}
	}

	/**
	 * Returns the display's width and height in pixels.
	 */
	private Point getDisplaySize(final Display display) {
		// API 13 and up uses Display.getSize. Older devices go through reflection.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
			return getDisplaySizeGE13(display);
		else
			return getDisplaySizeLT13(display);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	private Point getDisplaySizeGE13(final Display display) {
		final Point size = new Point(0, 0);
		display.getSize(size);
		return size;
	}

	/**
	 * Each caught exception gives its own negative pair, -1 to -4, so a failed lookup yields
	 * negative sizes instead of throwing.
	 */
	private Point getDisplaySizeLT13(final Display display) {
		try {
			final Method getWidth = Display.class.getMethod("getWidth");
			final Method getHeight = Display.class.getMethod("getHeight");
			return new Point(((Integer) getWidth.invoke(display)).intValue(), ((Integer) getHeight.invoke(display))
					.intValue());
		} catch (final NoSuchMethodException e) { // None of these exceptions
																							// should ever occur.
			return new Point(-1, -1);
		} catch (final IllegalArgumentException e) {
			return new Point(-2, -2);
		} catch (final IllegalAccessException e) {
			return new Point(-3, -3);
		} catch (final InvocationTargetException e) {
			return new Point(-4, -4);
		}
	}

	public void OnDeviceOrientationChange() {
		Log.d(TAG, "device orientation changed");
		
		if(mBannerShown) {
			boolean currentDeviceOrientation = isLandscape();
			boolean needShow = (  (currentDeviceOrientation && mLandscapeSupported)
					|| (!currentDeviceOrientation && mPortraitSupported));
			
			// The view is always detached first, because setBannerPosition recomputes the layout
			// for the new orientation and adds the view afresh.
			mAdView.setVisibility(View.GONE);

			ViewGroup parent = ((ViewGroup)mAdView.getParent());
			if (parent != null) {
				parent.removeView(mAdView);
			}
			
			if(needShow){
				Log.d(TAG, "reset the banner ad when the device orientation changed");
				setBannerPosition();
				mAdView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private boolean isLandscape( ) {
		Configuration configuration = mContext.getResources ().getConfiguration();				 		
		return (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE);
	}
	
	/**
	 * Every call also sets keep-screen-on on the window, then adds the ad view to the activity
	 * content with bottom gravity.
	 */
	public void setBannerPosition() {
		mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);	
		int width = getDisplaySize(mActivity.getWindowManager().getDefaultDisplay()).x;
		int height = getDisplaySize(mActivity.getWindowManager().getDefaultDisplay()).y;

		// For a 720x1280 display this gives params 720 wide and (1280-75)*2 = 2410 high.
		LinearLayout.LayoutParams adParams = new LinearLayout.LayoutParams(width, (height-75) * 2);//TODO why need multiply by 2?
		adParams.gravity = Gravity.BOTTOM;
		
		mActivity.addContentView(mAdView, adParams);
	}
	
	
	public void onAdClosed(){
		super.onAdClosed();
		Log.d(TAG, "the banner ad is closed");
	}
	public void onAdFailedToLoad(int errorCode){
		super.onAdFailedToLoad(errorCode);
		Log.d(TAG, "the banner ad is failed to load");
	}
	public void onAdLeftApplication(){
		super.onAdLeftApplication();
		Log.d(TAG, "the banner ad left the application");
	}
	public void onAdOpened(){
		super.onAdOpened();
		Log.d(TAG, "the banner ad is opened");
	}
	public void onAdLoaded(){
		super.onAdLoaded();
		Log.d(TAG, "the banner ad is loaded");
		// This is the flag that showBannerAd checks; the other callbacks only log after calling
		// the superclass.
		m_isAdBannerLoaded = true;
	}
}
