/*
 * Adapts AdMob to the SDK's ad-channel interface. Interstitial controllers are created and
 * registered, by priority, in one AdMobInterstitialViewManager, which decides which controller
 * shows and how caching proceeds. The channel also acts as the controllers' listener. Show
 * requests look up a loaded controller first and run the show call through SPSDK.AsyncRun; results
 * go back through onAdFinished on the GL thread. A single optional banner controller handles the
 * banner calls.
 */
package com.sp.ad;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.jaldetra.ad.AdControllerListener;
import com.jaldetra.ad.AdmobBannerViewController;
import com.jaldetra.ad.AdmobInterstitialViewController;
import com.jaldetra.ad.InterstitialAdListener;
import com.sp.payment.SPPaymentChannelManager;
import com.sp.spsdk.SPSDK;

public class SPSDKAdChannelAdMob extends SPSDKAdChannel implements AdControllerListener {
	
	private final String TAG = "adchannel_admob";
    private AdMobInterstitialViewManager m_admobInterstitialViewManager;
    private AdmobBannerViewController m_adBannerController;
    
    public SPSDKAdChannelAdMob() {
    	m_admobInterstitialViewManager = new AdMobInterstitialViewManager();
    	m_adBannerController = null;
    	Log.d(TAG, "SPSDK AdMob Channel created (default)!");
    }
    
    /**
     * Registers one controller with priority 0 and without in-app purchase support.
     */
    public SPSDKAdChannelAdMob(Context context, String strAdMobUnitID) {
    	m_admobInterstitialViewManager = new AdMobInterstitialViewManager();
    	m_adBannerController = null;
    	Log.d(TAG, "SPSDK AdMob Channel created (admob id: " + strAdMobUnitID + ")!");
	    insertAdController(context, strAdMobUnitID, 0, false);
    } 

    public void insertAdController(Context context, String admobUnitId, int priority) {
    	insertAdController(context, admobUnitId, priority, false);
    }
    
    /**
     * bSupportIap only chooses the constructor that also receives the payment channel manager.
     * Both variants pass this channel as listener and the shared manager.
     */
    public void insertAdController(Context context, String strAdMobUnitID, int priority, boolean bSupportIap) {
    	Log.d(TAG, "the ad controller (admob id: " + strAdMobUnitID + ", priority: " + priority + ") is created.");
    	AdmobInterstitialViewController controller;
    	if (bSupportIap) {
    		controller = new AdmobInterstitialViewController(
	            context,
	            strAdMobUnitID,
	            this,
	            SPPaymentChannelManager.getInstance(),
	            m_admobInterstitialViewManager);    		
    	} else {
    		controller = new AdmobInterstitialViewController(
    	            context,
    	            strAdMobUnitID,
    	            this,
    	            m_admobInterstitialViewManager);
    	}
        m_admobInterstitialViewManager.insertItem(controller, priority);
    }
    
    public void insertAdBannerController(Activity activity, String admobUnitId) {
    	Log.d(TAG, "the ad banner controller (admob id: " + admobUnitId + ") is created.");
    	// Replaces any earlier banner controller.
    	m_adBannerController = new AdmobBannerViewController(activity, admobUnitId);
    }

    /**
     * The int indexes the enum in declaration order: 0 sync, 1 async, 2 sync until all done, 3
     * async once as whole. Any other value throws ArrayIndexOutOfBoundsException.
     */
    public void setInterstitialAdCacheStrategy(int admobCacheStrategy) {
   		AdMobInterstitialViewManager.ADMOB_CACHE_STRATEGY strategy = AdMobInterstitialViewManager.ADMOB_CACHE_STRATEGY.values()[admobCacheStrategy];
   		m_admobInterstitialViewManager.setStrategy(strategy);
    }
    
	@Override
	public String GetChannelName() {
		return ZEN_SD_AD_CHANNEL_ADMOB;
	}

	@Override
	public boolean IsAdReady() {
		// getController already returns only loaded controllers, and when none is loaded it also
		// signals a display failure to the manager's strategy.
		AdmobInterstitialViewController adController = m_admobInterstitialViewManager.getController();
		return adController == null ? false : adController.isLoaded();
	}

	@Override
	public boolean IsCrossPromoteSupported() {
		return false;
	}

	@Override
	public void ShowAd(int iFlag, String adFlag) {
		Log.d(TAG, "ShowAD(" + iFlag + ") is called.");
		final AdmobInterstitialViewController adController = m_admobInterstitialViewManager.getController();		
	    // With no loaded controller, the request ends at once with result 1 and the failure is
	    // reported with the caller's adFlag.
	    if (adController == null) {
	   		onAdFinished(1, iFlag);
	   		InterstitialAdListener.onShowAdFailed(adFlag);
	    } else {
        	SPSDK.AsyncRun(new Runnable () { 
        		public void run() {
        			adController.showAd(iFlag, adFlag);
                }
            });    		
	    }
	}

	@Override
	public void ShowAdWhenReady(int iFlag, String adFlag) {
		Log.d(TAG, "ShowAdWhenReady(" + iFlag + ") is called.");
		final AdmobInterstitialViewController adController = m_admobInterstitialViewManager.getController();		
	    if (adController == null) {
            // Stores the request and its adFlag in the manager instead of showing anything now.
            m_admobInterstitialViewManager.setHasAdShownWhenReady();
            m_admobInterstitialViewManager.setAdFlag(adFlag);
	    } else {
        	SPSDK.AsyncRun( new Runnable () { 
    				public void run() {
	        			adController.showAdWhenReady(iFlag, adFlag);
	                }
            	});    		        	
	    }		
	}

	@Override
	public void ShowCrossPromoteAd(final int iFlag) {
		// Cross-promotion is unsupported, so the request is answered directly with result 2.
		SPSDK.AsyncRunOnGLThread(new Runnable() {
			public void run() {
				onAdFinished(2, iFlag);
			}
		});
	}

	@Override
	public void LoadAd() {
		Log.d(TAG, "LoadAd is called.");
		m_admobInterstitialViewManager.cache();	
	}

    /**
     * Reports on the GL thread that the advertisement is finished.
     * 
     * @param iResult
     *                the advertisement displaying result
     * @param iFlag
     *                the advertisement flag
     */	
    @Override
    public void onAdFinished(final int iResult, final int iFlag) {
    	SPSDK.AsyncRunOnGLThread(new Runnable() {
    		public void run() {
    			SPSDKAdChannel.DidAdFinished(SPSDKAdChannel.ZEN_SD_AD_CHANNEL_ADMOB, iResult, iFlag);
    		}
        });   	    	        
	}
	
	@Override
	public void ShowBannerAd(boolean landscapeBannerAdSupported, boolean portraitBannerAdSupported) {
		// The banner calls do nothing until insertAdBannerController has run.
		if (m_adBannerController != null)
		{
			m_adBannerController.showBannerAd(landscapeBannerAdSupported, portraitBannerAdSupported);
		}
	}

	@Override
	public void HideBannerAd() {
		if (m_adBannerController != null)
		{
			m_adBannerController.hideBannerAd();
		}
	}

	@Override
	public void OnDeviceOrientationChange() {
		if (m_adBannerController != null)
		{
			m_adBannerController.OnDeviceOrientationChange();
		}
	}
};
