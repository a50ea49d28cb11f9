/*
 * Schedules and cancels local-notification alarms that fire broadcasts at AlarmReceiver.
 * scheduleNotifications gives the entry at index i the request code 1001+i.
 * unScheduleNotifications cancels request codes 1001 to 1020 with the same action, which matches
 * the first twenty indexes. cancelAlarm and cancelAll use a separate scheme in which the alarm id
 * is the intent action and the request code is 0.
 */
package com.jaldetra.cgame;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.Set;

public class AlarmHelper {
	private static final String TAG = "LocalNotification";

	private Context ctx;
	
	/**
	 * Request codes for scheduled alarms start just above this base.
	 */
	private final int REQUEST_CODE_BASE = 1000;
	
	private final int NOTIFICATION_ID_BEGIN = 1;
	private final int NOTIFICATION_ID_END = 20;
	
	public AlarmHelper(Context context) {
		ctx = context;
	}

	/**
	 * Matches an alarm whose intent action is the id, with request code 0; the result is false
	 * only if AlarmManager.cancel throws.
	 */
	public boolean cancelAlarm(String id) {
		boolean result;
		Intent intent = new Intent(ctx, AlarmReceiver.class);
		intent.setAction(""+id);
		PendingIntent pi = PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager am = getAlarmManager();
		try {
			am.cancel(pi);
			result = true;
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	/**
	 * Treats every key in the preferences as an alarm id; the per-id results are only logged, and
	 * the method returns true.
	 */
	public boolean cancelAll(SharedPreferences sp) {
		Map<String, ?> allAlarms = sp.getAll();
		Set<String> alarmIds = allAlarms.keySet();
		Boolean ret;
		
		for (String alarmId : alarmIds) {
			ret = cancelAlarm(alarmId);
			Log.d("alarmhelper", "Canceling notification with id: " + alarmId + " result: " + ret.toString());
		}
		return true;
	}

	private AlarmManager getAlarmManager() {
		return (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
	}

	public void scheduleNotifications(ArrayList<LocalNotification> localNotifications) {
		for(int i=0; i<localNotifications.size(); i++){
			LocalNotification ln = localNotifications.get(i);
			scheduleNotification(ln, i);
		}
	}
	
	/**
	 * Skipped entirely when the context is null or the ticker lacks the separator.
	 */
	private void scheduleNotification(LocalNotification ln, int idx){
		if(ctx==null){
			Log.i(TAG, "scheduleNotification end, context is null.");
			return;
		}
		
		String alarmTitle = ln.title;
        String alarmTicker = ln.ticker;
        final Calendar cal = ln.calendar;
        
		long triggerTime = cal.getTimeInMillis();

		Intent intent = new Intent(ctx, AlarmReceiver.class);

		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int min = cal.get(Calendar.MINUTE);
		intent.setAction("AlarmAction");
		intent.putExtra("ALARM_TITLE", alarmTitle);
		
		// Ticker format is "<notificationId>---<text>"
		int startPosOfSeparator = alarmTicker.indexOf("---");
		if(startPosOfSeparator == -1){
			Log.d("AlarmReceiver", "wrong format of ticker text");
			return;
		}
		int startPosOfRealNotification = startPosOfSeparator + "---".length();
		// For example, "7---Come back" gives id "7" and text "Come back"; the extras carry both,
		// with the hour and minute, to AlarmReceiver.
		String notificationId = alarmTicker.substring(0, startPosOfSeparator);
		String notificationText = alarmTicker.substring(startPosOfRealNotification);
		intent.putExtra("ALARM_TICKER", notificationText);
		intent.putExtra("NOTIFICATION_ID", notificationId);
		
		intent.putExtra("HOUR_OF_DAY", hour);
		intent.putExtra("MINUTES", min);
				
		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		// Request code 1001+idx keeps each index a separate PendingIntent; FLAG_UPDATE_CURRENT
		// replaces the extras when the same index is scheduled again.
		PendingIntent alarmSender = PendingIntent.getBroadcast(ctx, REQUEST_CODE_BASE+1+idx, intent, PendingIntent.FLAG_UPDATE_CURRENT);

	    // RTC_WAKEUP fires at the wall-clock time and wakes the device if it is asleep.
	    am.set(AlarmManager.RTC_WAKEUP, triggerTime, alarmSender);
	    
	    Log.i(TAG, "scheduleNotification end. " + triggerTime);		
	}
	
	public void unScheduleNotifications(){
		Log.i(TAG, "unScheduleNotifications start");
		
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		// Also removes notifications this app has already posted, not only pending alarms.
		nm.cancelAll();
		
		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(ctx, AlarmReceiver.class);
		intent.setAction("AlarmAction");
		
		// Covers 1 to 20 inclusive, meaning request codes 1001 to 1020; the intent has the same
		// component and action as in scheduleNotification, and PendingIntent matching ignores
		// extras, so each code matches the alarm scheduled at index 0 to 19.
		for(int notificationId = NOTIFICATION_ID_BEGIN;notificationId < NOTIFICATION_ID_END+1;notificationId++) {
			PendingIntent alarmSender = PendingIntent.getBroadcast(ctx, REQUEST_CODE_BASE+notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			am.cancel(alarmSender);
		}
		
		Log.i(TAG, "unScheduleNotification end.");
	}

	
}
