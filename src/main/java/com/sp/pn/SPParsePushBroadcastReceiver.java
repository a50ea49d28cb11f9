/*
 * Parse push receiver that, when a notification is opened, reads pnType and pnData from the push
 * JSON payload and either hands them to a registered listener or saves them to private
 * SharedPreferences and launches the app's launcher activity. The two values live in instance
 * fields for one onPushOpen call: set by setPushNotificationInfo, used, then cleared. Receive and
 * dismiss events only log and defer to ParsePushBroadcastReceiver.
 */
package com.sp.pn;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.parse.ParseAnalytics;
import com.parse.ParsePushBroadcastReceiver;

import org.json.JSONException;
import org.json.JSONObject;

public class SPParsePushBroadcastReceiver extends ParsePushBroadcastReceiver {

    private static String TAG = "SPParsePushBroadcastReceiver";

    public static final String SHARED_PREFERENCES_NAME = "com.sp.pn.SPParsePushBroadcastReceiver.sharedPreferences";
    public static final String PN_TYPE_KEY_NAME = "pnType";
    public static final String PN_DATA_KEY_NAME = "pnData";

    private String m_pnType = null;
    private String m_pnData = null;

    /**
     * Static, so one listener serves every receiver instance; when null, opens fall back to saving
     * and launching.
     */
    private static SPParsePushBroadcastReceiverListener m_listener = null;

    public static void registerListener(SPParsePushBroadcastReceiverListener listener) {
        m_listener = listener;
    }

    public static void unregisterListener() {
        m_listener = null;
    }

    @Override
    protected void onPushReceive(Context context, Intent intent) {
        Log.i(TAG, "SPParsePushBroadcastReceiver.onPushReceive is called.");

        super.onPushReceive(context, intent);
    }

    @Override
    protected void onPushDismiss(Context context, Intent intent) {
        Log.i(TAG, "SPParsePushBroadcastReceiver.onPushDismiss is called.");

        super.onPushDismiss(context, intent);
    }

    @Override
    protected void onPushOpen(Context context, Intent intent) {
                Log.i(TAG, "SPParsePushBroadcastReceiver.onPushOpen is called.");

    	setPushNotificationInfo(intent);

    	// Both values must be present; a payload missing either is only logged, and is neither
    	// tracked, forwarded nor saved.
    	if(m_pnType != null && m_pnData != null) {
	    	ParseAnalytics.trackAppOpened(intent);

            // With a listener registered the info goes only to it: nothing is saved and no
            // activity is started.
            if(m_listener != null) {
                m_listener.onPushOpen(m_pnType, m_pnData);
            }
            else {
                savePushNotificationInfo(context);

                startMainActivity(context, intent);
            }

	    	unsetPushNotificationInfo();
    	}
    	else {
    		Log.i(TAG, "SPParsePushBroadcastReceiver.onPushOpen: invalid pn info");
    	}
    }

	private void setPushNotificationInfo(Intent intent) {
		Bundle extraData = intent.getExtras();

		if(extraData != null) {
		    Object pushData = extraData.get(KEY_PUSH_DATA);

		    if (pushData != null) {
		    	JSONObject pnInfo = null;

		        try {
		            pnInfo = new JSONObject(pushData.toString());
		        }
		        catch (JSONException e) {
		            e.printStackTrace();
		        }

		        if (pnInfo != null) {
		        	try {
						// getString throws when a key is missing, leaving later fields unset; e.g.
						// {"pnType":"x"} sets m_pnType, throws on pnData, and the check below then
						// clears both.
						m_pnType = pnInfo.getString(PN_TYPE_KEY_NAME);
						m_pnData = pnInfo.getString(PN_DATA_KEY_NAME);
					} catch (JSONException e) {
						e.printStackTrace();
					}

		        	if(m_pnType != null && m_pnData != null) {
		        		Log.i( TAG, "PN: pnType(" + m_pnType + "), pnData(" + m_pnData + ") is obtained from the intent." );
		        	}
		        	else {
		        		m_pnType = null;
		        		m_pnData = null;
		        	}
		        }
		    }
		}
	}

	private void unsetPushNotificationInfo() {
		m_pnType = null;
		m_pnData = null;
	}

	private void savePushNotificationInfo(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();

		editor.putString(PN_TYPE_KEY_NAME, m_pnType);
		editor.putString(PN_DATA_KEY_NAME, m_pnData);

		// commit writes synchronously, so the values are stored before the activity is started.
		editor.commit();
	}

    private void startMainActivity(Context context, Intent intent) {
        // getActivity comes from ParsePushBroadcastReceiver. The new intent carries no push data,
        // so the launched activity can only find it in the preferences saved just before.
        Class<?> cls = getActivity(context, intent);

        Intent activityIntent = new Intent(context, cls);
        activityIntent.setAction(Intent.ACTION_MAIN);
        activityIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // NEW_TASK is needed because a receiver's Context is not an Activity.
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(activityIntent);
    }
}
