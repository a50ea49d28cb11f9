/*
 * Static entry points for native code: device and locale queries, tracking events, purchases, ad
 * display and push-notification user records, each forwarded to the SDK manager classes. Purchase,
 * product and ad requests are posted through SPSDK.AsyncRun and return at once, and ad failures
 * are reported back by posting SPSDKAdChannel.DidAdFinished through SPSDK.AsyncRunOnGLThread.
 * Push-notification state lives on the current ParseInstallation and on SPPnUser records.
 * SetPnUserValue finds the record with blocking Parse calls, keyed by GetPnUserId, and links it
 * with the installation in both directions.
 */
package com.sp.spsdk;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Log;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseQuery;
import com.sp.ad.SPAdManager;
import com.sp.ad.SPSDKAdChannel;
import com.sp.payment.SPPaymentChannelManager;
import com.sp.pn.SPPnUser;
import com.sp.tracking.SPTrackingManager;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/*   JNI bridge to native code */
public class SPSDKJNIBridge {   

	/**
	 * Log tag shared by every log call in this class.
	 */
	static String TAG = "SPSDK";

    public static String GetAndroidId() {
        return SPSDK.GetAndroidId();
    }

    /**
     * The purchase is only queued through AsyncRun, so no purchase outcome is returned to the
     * caller here.
     */
    public static void Purchase(final String productId) {
        SPSDK.AsyncRun(new Runnable() {
            public void run() {
                SPPaymentChannelManager.getInstance().purchase(productId);
            }
        });
    }
    
    /**
     * Product lookup is queued the same way as Purchase, and nothing is returned from this call.
     */
    public static void GetProductsInfo(final String[] skus) {
        SPSDK.AsyncRun(new Runnable() {
            public void run() {
                SPPaymentChannelManager.getInstance().requestProducts(skus);
            }
        });
    }

    
    //Tracking Event API
	public static void TrackEventLogin(String socialUserId)
	{
		// Tracking calls run on the caller's thread, and the Android id from GetAndroidId is
		// passed as the device identifier.
		SPTrackingManager.getInstance().onEventSocialLogin(socialUserId, GetAndroidId());
	}
	
	 public static void TrackEventPurchase(String socialUserId, String productId, String transactionId, float revenue, String currencyCode) {
		 // The manager takes its arguments in a different order: product, transaction and currency
		 // data come first, and socialUserId moves after the currency code.
		 SPTrackingManager.getInstance().onEventPurchase(productId, transactionId, revenue, currencyCode, socialUserId, GetAndroidId());
    }
	 
	 public static void TrackEventLevel(String socialUserId, String levelId) {
		 SPTrackingManager.getInstance().onEventLevelRecord(levelId, socialUserId, GetAndroidId());
    }
	 
	 /**
	  * Unlike the other tracking calls, no user id or Android id is added; only the caller's map
	  * is passed.
	  */
	 public static void TrackEvent(String eventId, HashMap<String,String> mInfo) {
		 SPTrackingManager.getInstance().onEventCommon(eventId, mInfo);
	 }
	
	//System Information
	public static String GetDeviceModel() {
		return Build.MODEL;
	}
	
	public static String GetOSType() {
		return "Android";
	}
	
	public static String GetOSVersion() {
		// Returns the user-visible release string, not the numeric API level.
		return Build.VERSION.RELEASE;
	}
	
	public static String GetLanguage() {
		// Returns the default locale's language code, for example "en", not a full language tag.
		return Locale.getDefault().getLanguage();	
	}
	
	
	public static String generateGUID() {
		// Each call returns a new random (version 4) UUID in its 36-character string form.
		return UUID.randomUUID().toString();
	}
	
	public static String getAppPackageName() {
		return SPSDK.getAppPackageName();
	}
	
	public static String getIP() {
		return SPSDK.getIP();
	}
	
	public static String getGaid() {
		return SPSDK.getGaid();
	}
	
	public static String getRegion() {
		// Returns the default locale's country code, which is an empty string when the locale has
		// no region.
		return Locale.getDefault().getCountry();
	}
	
	public static String getDeviceCode() {
		// Returns the same Build.MODEL value as GetDeviceModel.
		return Build.MODEL;
	}
	
	//advertisement
    public static void ShowAdByChannel(final String strChannel, final int iFlag, final String adFlag){
        Log.d(TAG, "Show Ad By Channel " + strChannel + " with flag " + iFlag);

    	SPSDK.AsyncRun(new Runnable() {
            @Override
            public void run() {
                // Lookup by name; null means the ad manager has no channel registered under
                // strChannel.
                SPSDKAdChannel adChannel = SPAdManager.getInstance().GetAdChannel(strChannel);

                // Falls back to any channel with an ad ready when the requested one is missing or
                // not ready.
                if(adChannel == null || !adChannel.IsAdReady()) {
                    Log.d(TAG, "Channel " + strChannel + " is not exist or has no ad ready. One more time for other channels.");
                    SPSDKAdChannel readyChannel = SPAdManager.getInstance().TrySelectAdReadyChannel();
                    // If no other channel is ready, adChannel keeps its original value, which may
                    // be null or a channel that is not ready.
                    if(readyChannel != null) {
                        adChannel = readyChannel;
                    }
                }

                if(adChannel != null && adChannel.IsAdReady()) {
                    // The log shows the requested name even when a fallback channel is the one
                    // that shows the ad.
                    Log.d(TAG, "Channel " + strChannel + " has ad ready! Show it!");

                    adChannel.ShowAd(iFlag, adFlag);
                }
                else {
                    Log.d(TAG, "Failed to find any channel that has an ad ready");

                    // Failure code: 2 when no channel object was found at all, 1 when a channel
                    // exists but has no ad ready. For example, an unknown name with no ready
                    // fallback gives 2, and a known but unloaded channel with no fallback gives 1.
                    final int result = (adChannel == null) ? 2 : 1;
                    // The completion callback is posted to the GL thread rather than run on the
                    // AsyncRun thread, and it reports the requested channel name.
                    SPSDK.AsyncRunOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            SPSDKAdChannel.DidAdFinished(strChannel, result, iFlag);
                        }
                    });
                }
            }
        });
    }

    public static void ShowBannerAdByChannel(final String channel, final boolean landscapeBannerAdSupported, final boolean portraitBannerAdSupported) {
        Log.d(TAG, "show banner ad by channel " + channel);
        SPSDK.AsyncRun(new Runnable() {
            @Override
            public void run() {
                SPSDKAdChannel adChannel = SPAdManager.getInstance().GetAdChannel(channel);

                // Banner calls have no fallback: an unknown channel is only logged, and the caller
                // gets no callback.
                if (adChannel == null) {
                    Log.d(TAG, "Channel " + channel + " does not exist.");
                } else {
                    Log.d(TAG, "the banner ad by channel " + channel + " will be shown.");
                    // The two flags are passed through unchanged so the channel can decide which
                    // orientations get a banner.
                    adChannel.ShowBannerAd(landscapeBannerAdSupported, portraitBannerAdSupported);
                }
            }
        });
    }

    public static void HideBannerAdByChannel(final String channel) {
        Log.d(TAG, "hide banner ad by channel " + channel);
        SPSDK.AsyncRun(new Runnable() {
            @Override
            public void run() {
                SPSDKAdChannel adChannel = SPAdManager.getInstance().GetAdChannel(channel);

                if (adChannel == null) {
                    Log.d(TAG, "Channel " + channel + " does not exist.");
                } else {
                    Log.d(TAG, "the banner ad by channel " + channel + " will be hidden.");
                    adChannel.HideBannerAd();
                }
            }
        });
    }

    /**
     * Unlike ShowAdByChannel, there is no readiness check or fallback here; waiting for an ad is
     * left to the channel itself.
     */
    public static void ShowAdWhenReady(final String strChannel, final int iFlag, final String adFlag){
        Log.d(TAG, "ShowAdWhenReady Ad By Channel " + strChannel + " with flag " + iFlag);

        SPSDK.AsyncRun(new Runnable() {
            @Override
            public void run() {
                SPSDKAdChannel adChannel = SPAdManager.getInstance().GetAdChannel(strChannel);

                if(adChannel == null) {
                    // A missing channel is only logged as an error, and no DidAdFinished callback
                    // is sent.
                    Log.e(TAG, "Channel " + strChannel + " does not exist!");
                } else{
                    adChannel.ShowAdWhenReady(iFlag, adFlag);
                }
            }
        });
    }
    
    public static void ShowCrossPromoteADByChannel(final String strChannel, final int iLocation, final int iFlag) {
        Log.d(TAG, "ShowCrossPromoteAD By Channel " + strChannel + " with flag " + iFlag);

        SPSDK.AsyncRun(new Runnable() {
            @Override
            public void run() {
                SPSDKAdChannel adChannel = SPAdManager.getInstance().GetAdChannel(strChannel);

                if(adChannel == null) {
                    Log.e(TAG, "Channel " + strChannel + " does not exist!");
                } else {
                    // iLocation is accepted from the caller but not passed on; only iFlag reaches
                    // the channel.
                    adChannel.ShowCrossPromoteAd(iFlag);
                }
            }
        });
    }
    

    public static void LoadAD() {
    	
    	Log.d(TAG, "LoadAD");
    	
    	SPSDK.AsyncRun(new Runnable() {
    		@Override
    		public void run() {
    			// Loading runs for every registered channel, posted through AsyncRun like the
    			// other ad calls.
    			SPAdManager.getInstance().LoadAdInAllChannels();
    		}
    	});
    }

    
    public static SPPackageInfo FetchPackageInfo()
    {
    	return SPSDK.FetchPackageInfo();
    }

    public static void SetPnValue(String key, Object value, boolean needSave) {
    	ParseInstallation pnInstallation = ParseInstallation.getCurrentInstallation();
    	
    	// The value is written only when the key is absent or the stored value is not equal to it,
    	// so repeated identical calls leave the installation unchanged.
    	if(!pnInstallation.containsKey(key) || !pnInstallation.get(key).equals(value)) {
    		pnInstallation.put(key, value);
    		
    		if(needSave) {
    			// saveEventually queues the save and does not block. With needSave false the
    			// change stays local until a later save of the installation.
    			pnInstallation.saveEventually();
    		}
    	}
    }
    
    public static void SendPnToUser(final String friendId, final String pnType, final String pnData, final String alert) {
    	
    	// These map keys are the parameter names the "sendPushToUser" cloud function receives.
    	HashMap<String, String> params = new HashMap<String, String>();
    	params.put("friendId", friendId);
    	params.put("pnType", pnType);
    	params.put("pnData", pnData);
    	params.put("alert", alert);
    	
    	// The cloud call runs in the background. Its callback only logs success or failure, so the
    	// caller never learns the outcome.
    	ParseCloud.callFunctionInBackground("sendPushToUser", params, new FunctionCallback<String>() {
    		public void done(String result, ParseException e) {
    			if (e == null) {
    				Log.i(TAG, "SPSDKJNIBridge.SendPnToUser, pn(friendId: \"" + friendId + "\", pnType: \"" + pnType + "\", pnData: \"" + pnData + "\", alert: \"" + alert + "\")"  + " is sent to the cloud function \"sendPushToUser\" successfully");
    			} else {
    				Log.e(TAG, "SPSDKJNIBridge.SendPnToUser, sending pn(friendId: \"" + friendId + "\", pnType: \"" + pnType + "\", pnData: \"" + pnData + "\", alert: \"" + alert + "\")"  + " to the cloud function \"sendPushToUser\" failed");
    			}
    		}
    	});
    }
    
    /**
     * Selects which SPPnUser field SetPnUserValue writes. Each public setter below fixes one
     * value.
     */
    enum PN_USER_FIELD {
    	PN_USER_FIELD_IS_PAID,
    	PN_USER_FIELD_CURRENT_LEVEL
    }
    
    public static void SetPnUserValueIsPaid(String userId, boolean isPaid, boolean needSave) {
    	
    	// The boolean is boxed to Boolean, so it passes the instanceof check in SetPnUserValue.
    	SetPnUserValue(userId, PN_USER_FIELD.PN_USER_FIELD_IS_PAID, isPaid, needSave);
    }
    
    public static void SetPnUserValueCurrentLevel(String userId, int currentLevel, boolean needSave) {
    	
    	SetPnUserValue(userId, PN_USER_FIELD.PN_USER_FIELD_CURRENT_LEVEL, currentLevel, needSave);
    }
    
    /**
     * Blocks the calling thread: count, find and save are synchronous Parse calls. The matching
     * record count decides the path: 0 creates a record, 1 updates it, and more is only logged.
     */
    private static void SetPnUserValue(String userId, PN_USER_FIELD pnUserField, Object value, boolean needSave) {
    	ParseInstallation pnInstallation = ParseInstallation.getCurrentInstallation();
    	ParseQuery<SPPnUser> queryForUser = ParseQuery.getQuery(SPPnUser.class);
		String userIdFieldName = SPPnUser.getUserIdFieldName();
		// Empty ids map to a per-installation guest id, so guest players get one record per
		// device.
		String localPnUserId = GetPnUserId(userId);
    	queryForUser.whereEqualTo(userIdFieldName, localPnUserId);
		try 
		{
			int numberOfUsers = queryForUser.count();
			if(numberOfUsers == 0) {
				// add new SPPnUser
				SPPnUser newUser = new SPPnUser();
				
				newUser.setUserId(localPnUserId);
				
				switch (pnUserField) {
				case PN_USER_FIELD_IS_PAID:
					Boolean isPaid = null;
					// A value of the wrong type is rejected before anything is saved or linked,
					// and the method returns.
					if( value instanceof Boolean ) {
						isPaid = (Boolean)value;
					}
					if(isPaid == null) {
						Log.e(TAG, "SPSDKJNIBridge.SetPnUserValue, Serious Error: value (isPaid) is not Boolean type. count(0)");
						return;
					} else {
						newUser.setIsPaid(isPaid);
					}
					break;
				case PN_USER_FIELD_CURRENT_LEVEL:
					Integer currentLevel = null;
					if( value instanceof Integer ) {
						currentLevel = (Integer)value;
					}
					if(currentLevel == null) {
						Log.e(TAG, "SPSDKJNIBridge.SetPnUserValue, Serious Error: value (currentLevel) is not Integer type. count(0)");
						return;
					} else {
						newUser.setCurrentLevel(currentLevel);
					}
					break;
				default:
					break;
				}
				
				// Links this installation to the new user; the installation is linked back to the
				// user after the save.
				newUser.addInstall(pnInstallation.getObjectId());
				try 
				{
					// Synchronous save so that newUser has an objectId before that id is added to
					// the installation's "users" list.
					newUser.save();
					// addUnique keeps the "users" list free of duplicate ids across repeated
					// calls.
					pnInstallation.addUnique("users", newUser.getObjectId());
					if(needSave) {
						pnInstallation.saveEventually();
					}
				}
				catch (ParseException e)
				{
					Log.e(TAG, "SPSDKJNIBridge.SetPnUserValue, error happens when saving the new user");
				}
			} else if(numberOfUsers == 1) {
				// update the existing SPPnUser and link it with this installation
				List<SPPnUser> users;
				try 
				{
					users = queryForUser.find();
				}
				catch (ParseException e)
				{
					Log.e(TAG, "SPSDKJNIBridge.SetPnUserValue, error happens when finding objects");
					return;
				}
				// find can return a different number of records than count did if records change
				// between the two calls. Any count other than 1 is logged, and nothing is written.
				if(users.size() == 1) {
					SPPnUser theUser = users.get(0);
					
					switch (pnUserField) {
					case PN_USER_FIELD_IS_PAID:
						Boolean isPaid = null;
						if( value instanceof Boolean ) {
							isPaid = (Boolean)value;
						}
						if(isPaid == null) {
							Log.e(TAG, "SPSDKJNIBridge.SetPnUserValue, Serious Error: value (isPaid) is not Boolean type. count(1)");
							return;
						} else {
							theUser.setIsPaid(isPaid);
						}
						break;
					case PN_USER_FIELD_CURRENT_LEVEL:
						Integer currentLevel = null;
						if( value instanceof Integer ) {
							currentLevel = (Integer)value;
						}
						if(currentLevel == null) {
							Log.e(TAG, "SPSDKJNIBridge.SetPnUserValue, Serious Error: value (currentLevel) is not Integer type. count(1)");
							return;
						} else {
							theUser.setCurrentLevel(currentLevel);
						}
						break;
					default:
						break;
					}
					
					// Re-adding the installation on every update keeps the user and installation
					// linked both ways.
					theUser.addInstall(pnInstallation.getObjectId());
					try 
					{
						pnInstallation.addUnique("users", theUser.getObjectId());
						if(needSave) {
							// Only dirty objects are queued for saving. With needSave false, the
							// edits to both objects stay unsaved locally.
							if(theUser.isDirty()) {
								theUser.saveEventually();
							}
							if(pnInstallation.isDirty()) {
								pnInstallation.saveEventually();
							}
						}
					}
					catch (Exception e)
					{
						Log.e(TAG, "SPSDKJNIBridge.SetPnUserValue, error happens when saving the current installation");
					}
				} else {
					Log.e(TAG, "SPSDKJNIBridge.SetPnUserValue, wrong number (" + users.size() + ") of the objects");
				}
				
			} else {
			    // With duplicate records for one user id, none of them is updated.
			    Log.e(TAG, "SPSDKJNIBridge.SetPnUserValue, error happens when counting objects, more than one users found. (" + numberOfUsers + " users found)");
			}
		}
		catch (ParseException e)
		{
			Log.e(TAG, "SPSDKJNIBridge.SetPnUserValue, error happens when counting objects");
		}
    }
    
    private static String GetPnUserId(String userId) {
    	ParseInstallation pnInstallation = ParseInstallation.getCurrentInstallation();
    	
    	String guestPnUserId = SPPnUser.getUserIdOfGuest();
    	// For an empty userId the result is the guest prefix followed by the installation
    	// objectId; for example, a prefix P and objectId abc give "Pabc". A non-empty id is
    	// returned unchanged.
    	return userId.isEmpty() ? (guestPnUserId + pnInstallation.getObjectId()) : userId;
    }
    
    public static boolean IsApplovinRewardedVideoReady() {
    	// Rewarded-video methods forward unchanged to SPSDK and add no threading or logging of
    	// their own.
    	return SPSDK.IsApplovinRewardedVideoReady();
    }
    
    public static void ShowApplovinRewardedVideo() {
    	SPSDK.ShowApplovinRewardedVideo();
    }

    public static void RequestFyberRewardedVideo() {
        SPSDK.RequestFyberRewardedVideo();
    }

    public static boolean IsFyberRewardedVideoReady() {
        return SPSDK.IsFyberRewardedVideoReady();
    }

    public static void ShowFyberRewardedVideo() {
        SPSDK.ShowFyberRewardedVideo();
    }

    private static void initAdMob(String[] admobUnitIds, int admobCacheStrategy, String admobBannerUnitId) {
    	// Passes the unit ids, cache strategy and banner id to SPSDK unchanged.
    	SPSDK.initAdMob(admobUnitIds, admobCacheStrategy, admobBannerUnitId);
    }

    /**
     * The TargetApi annotation only affects lint API-level checks; no version check runs at
     * runtime.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private static void initDefaultAdMob(String admobInterstitialUnitId, int admobCacheStrategy, String admobBannerUnitId) {
        SPSDK.initDefaultAdMob(admobInterstitialUnitId, admobCacheStrategy, admobBannerUnitId);
    }
    
    public static boolean isNetworkConnected() {
    	return SPSDK.isNetworkConnected();
    }
}
