/*
 * Game activity built on the Cocos2d-x activity that forwards lifecycle, activity-result,
 * new-intent and back-press events to SPSDK. It also exposes static helpers for device and package
 * info, store links, URLs and local notifications. onCreate stores the instance in the static
 * theActivity field, which openUrl, getPackageVersion and scheduleLocalNotification use, so those
 * need onCreate to have run. Payment setup goes through getPaymentConfig, which takes its channel
 * from the overridable createPaymentGooglePlayConfig. Most SPSDK calls sit inside a catch that
 * only logs, so an SDK exception does not escape the lifecycle method.
 */
package com.jaldetra.cgame;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;

import com.sp.payment.SPPaymentChannelConfig;
import com.sp.payment.SPPaymentChannelManagerConfig;
import com.sp.spsdk.SPGameListener;
import com.sp.spsdk.SPSDK;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;

public class GameCommon extends Cocos2dxActivity implements SPGameListener  {
    
	private static String TAG = "GameCommon";
	
	static GameCommon  theActivity = null;
	/**
	 * Bound to the looper of the thread that initialises this class; rateApp and runOnJavaThread
	 * queue work on it.
	 */
	static Handler mHandler = new Handler();
	
	/**
	 * Work handed to the Java side is queued on mHandler, not run on the caller's thread.
	 */
	@Override
	public void runOnJavaThread(Runnable r) {
		mHandler.post(r);
	}
	
	private boolean mIsInSandBoxMode;

	private static String getAndroidUserId()
	{
		return androidId();
	}
	
	/**
	 * Only an exact "sandbox" value counts; a missing entry gives false.
	 */
	private boolean isInSandBoxMode()
	{
		String gameEnv = this.getManifestMetaDataString("GameEnvironment");
		
		Log.d(TAG, "Game environment is: " + gameEnv);
		
		return "sandbox".equals(gameEnv);
	}
	
	/**
	 * Returns null when the package lookup fails or the application has no meta-data bundle, in
	 * which case the NullPointerException is caught.
	 */
	private String getManifestMetaDataString(String metaName)
	{
		try {
		    ApplicationInfo ai = getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
		    Bundle aBundle = ai.metaData;
		    
		    return aBundle.getString(metaName);
		} catch (PackageManager.NameNotFoundException e) {
		    Log.e(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
		} catch (NullPointerException e) {
		    Log.e(TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
		}
		
		return null;
	}
	
	/**
	 * The default supplies no config; getPaymentConfig passes whatever this returns, null
	 * included, to AddChannelConfig, and a subclass overrides it to provide the channel.
	 */
	protected SPPaymentChannelConfig createPaymentGooglePlayConfig() {
		return null;
	}
	
	protected SPPaymentChannelManagerConfig getPaymentConfig()
	{
		SPPaymentChannelManagerConfig configuration = new SPPaymentChannelManagerConfig();
		configuration.context = this;
		configuration.enable = true;
		
		configuration.AddChannelConfig(createPaymentGooglePlayConfig());
		
		return configuration;
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
		mIsInSandBoxMode = this.isInSandBoxMode();
        
        Log.d(TAG, "Game is running in " + (mIsInSandBoxMode ? "sandbox" : "production") + " mode");
        
        // The static helpers reach the activity through this reference from here on.
        theActivity = this;
        
        try{
			try{
				PackageInfo info = getPackageManager().getPackageInfo(    
		                getApplicationContext().getPackageName(),     
		                PackageManager.GET_SIGNATURES);     
		    for (Signature signature : info.signatures) {     
		        MessageDigest md = MessageDigest.getInstance("SHA");     
		            md.update(signature.toByteArray());     
		    }
			}catch(PackageManager.NameNotFoundException e){
				
			}catch(NoSuchAlgorithmException e){		
			}
			// SDK initialisation, then channel registration from the config, then the SDK's own
			// onCreate, in that order, inside the outer catch that only logs.
			SPSDK.Initialize(this.getApplicationContext(), this, this);
			SPSDK.AddPaymentChannelsFromConfig(this.getPaymentConfig());
			SPSDK.onCreate(savedInstanceState);
        }catch(Exception ee){
        	if(ee!=null && ee.getMessage()!=null){
        		Log.e(TAG, ee.getMessage());
        	}; 
        }  
		Log.i(TAG, android.os.Build.VERSION.RELEASE);
    }
    
    @Override
    protected void onStart()
    {
    	super.onStart();
    	
		try{
			SPSDK.onStart();
		}catch(Exception ee){
			if(ee!=null && ee.getMessage()!=null){
				Log.e(TAG, ee.getMessage());
			}
		}
    }
    
    @Override
    protected void onStop()
    {
    	super.onStop();
    	
    	try{
			SPSDK.onStop();
    	}catch(Exception ee){
			if(ee!=null && ee.getMessage()!=null){
				Log.e(TAG, ee.getMessage());
			}
    	}
    }
    
    @Override
    protected void onResume() {
    	super.onResume();      

		try{
			SPSDK.onResume();
		}catch(Exception ee){
			if(ee!=null && ee.getMessage()!=null){
				Log.e(TAG, ee.getMessage());
			}; 
		}
    }
    
    @Override
    public void onPause(){
    	super.onPause();
		try {
			SPSDK.onPause();
        } catch (Exception e) {
            if(e!=null){
                e.printStackTrace();
            }
        }
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SPSDK.onActivityResult(requestCode, resultCode, data);
	}
    
    @Override
	protected void onDestroy() {
		try {
			// super.onDestroy runs first in the same try, so an exception there skips
			// SPSDK.onDestory.
			super.onDestroy();
			SPSDK.onDestory();
        } catch (Exception e) {
            if(e!=null){
                e.printStackTrace();
            }
        }
	}
    
    @Override
	protected void onNewIntent(Intent intent) {
		try {
			super.onNewIntent(intent);
			SPSDK.onNewIntent(intent);
        } catch (Exception e) {
            if(e!=null){
                e.printStackTrace();
            }
        }
	}
    
	@Override
	public void onBackPressed() {
		// The SDK gets the first chance to consume the back press; the default behaviour runs only
		// when it returns false.
		boolean ret = SPSDK.onBackPressed();
		if(ret==false)
			super.onBackPressed();
	}
    
	public static void scheduleLocalNotification(HashMap<String, String> notifys) {
		try{
			// Existing notifications and alarms are cleared before the new set is built; any
			// exception, such as a non-numeric key, is swallowed, and by then the old alarms are
			// already cancelled.
			AlarmHelper alarm = new AlarmHelper(GameCommon.theActivity);
			alarm.unScheduleNotifications();
			
			ArrayList<LocalNotification> localNotifications = new ArrayList<LocalNotification>();
			
			// Keys are delays in seconds, values are ticker texts
			for (Map.Entry<String, String> entry: notifys.entrySet()) {
				final Calendar cal = Calendar.getInstance();
				// For example, the key "3600" puts the entry one hour from now.
				cal.add(Calendar.SECOND, Integer.parseInt(entry.getKey()));
				
				String appName = GameCommon.getContext().getString(AppConfig.appnameRes);
				
		        LocalNotification ln = new LocalNotification();
		        ln.title = appName;
		        ln.ticker = entry.getValue();
		        ln.calendar = cal;
		        
		        localNotifications.add(ln);
			}
			
			// The list follows HashMap iteration order, which sets each entry's index and so its
			// request code.
			alarm.scheduleNotifications(localNotifications);
		}catch(Exception e){
		}
	} 
	
	public static String androidId(){
		return Settings.Secure.getString(GameCommon.getContext().getContentResolver(), Settings.Secure.ANDROID_ID); 
	}
	
	public static String getAppPackageName(){
		return GameCommon.getContext().getPackageName();
	}
	
	public static void rateApp() { 
		// The store URL comes from the configured MarketUrlGen; failures, such as no activity to
		// open it, are only logged.
		mHandler.post(new Runnable() {
			public void run() {
				try { 
					String appPackageName = GameCommon.getContext().getPackageName();
					String url = AppConfig.paramConfig.marketUrl.getUrl(appPackageName);
					GameCommon.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))); 
				} catch (Exception e) {
					Log.e(TAG, e.toString());
				}
			}
		});
	}
	
	public static String getIAPPlatform(){
		return AppConfig.paramConfig.PREFER_IAP;
	}
	
	public static int getAndroidVersion(){
		return Build.VERSION.SDK_INT;
	}
	
	/**
	 * Returns an empty string when the package lookup fails.
	 */
	public static String getPackageVersion (){ 
	    String version = "";
	    
	    try { 
	    	PackageInfo pInfo = theActivity.getPackageManager().getPackageInfo(theActivity.getPackageName(), PackageManager.GET_META_DATA);
	    	version = pInfo.versionName;
	    	
	    } 
	    catch (PackageManager.NameNotFoundException e1) { 
	              Log.e(theActivity.getClass().getSimpleName(), "Name not found", e1); 
	    }
	    
	    return version;
	}

	/**
	 * Whole seconds since boot, including deep sleep; 125900 ms gives 125.
	 */
	static long getSysUpTime() { 
		return SystemClock.elapsedRealtime()/1000L;
	}
	
	public static String generateGUID()	{
		return UUID.randomUUID().toString();
	}

	/**
	 * Instantiates the class named under "class" with its public no-arg constructor, then copies
	 * each other key into the public field of the same name; any failure, such as a missing field
	 * or an unassignable value type, returns null.
	 */
	protected Object createObjectFromJson(JSONObject jobj) {
		try
		{
			String className = (String)jobj.get("class");
			
			Object object = Class.forName(className).newInstance();
			Class<? extends Object> cls = object.getClass();
			Iterator<?> iter = jobj.keys();
			
			while (iter.hasNext()) {
				String key = (String) iter.next();
				if (key.equals("class"))// skip
					continue;
				Object value = jobj.get(key);
				Field field = cls.getField(key);
				field.set(object,value);
			}
			
			return object;
		}
		catch ( Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	public static void showWebview(String url){
		openUrl(url);
	}
	
	/* Support openUrl */
	public static void openUrl(String url) {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		theActivity.startActivity(intent);
	}
}
