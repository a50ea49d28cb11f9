/*
 * Turns an alarm broadcast into a posted notification. The title, ticker text and id come from the
 * intent's string extras, and the same id keys both the notification and its PendingIntent.
 */
package com.jaldetra.cgame;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the alarms AlarmHelper schedules and posts their notification. Tapping it opens the
 * launcher activity.
 */
public class AlarmReceiver extends BroadcastReceiver {
	private static final String CHANNEL_ID = "local_notifications";

	@Override
	public void onReceive(Context context, Intent intent) {
		String title = intent.getStringExtra("ALARM_TITLE");
		String text = intent.getStringExtra("ALARM_TICKER");
		// NOTIFICATION_ID arrives as a string; a missing or non-numeric value makes parseInt throw
		// before anything is posted.
		int notificationId = Integer.parseInt(intent.getStringExtra("NOTIFICATION_ID"));

		Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Using the notification id as the request code gives one PendingIntent per id, and
		// FLAG_UPDATE_CURRENT refreshes an existing one.
		PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT));
		Notification notification = new Notification.Builder(context, CHANNEL_ID)
				.setSmallIcon(R.drawable.ic_notification)
				.setContentTitle(title)
				.setContentText(text)
				.setTicker(text)
				.setContentIntent(contentIntent)
				.setAutoCancel(true)
				.build();
		// Posting again with an id that is still shown replaces that notification.
		nm.notify(notificationId, notification);
	}
}
