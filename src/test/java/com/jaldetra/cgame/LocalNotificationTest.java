/*
 * Checks that scheduling local notifications from a map of delay in seconds to ticker sets one
 * alarm per entry, and that a new schedule cancels the old alarms and clears posted notifications.
 * It also checks that a fired alarm posts a notification that opens AppActivity. A ticker has the
 * form "<id>---<text>": the id becomes the notification id and the text becomes its content. A
 * ticker without the "---" separator gets no alarm.
 */
package com.jaldetra.cgame;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

public class LocalNotificationTest extends GameTestBase {

	/**
	 * Takes the arguments in pairs, delay then ticker, so an odd count throws at i + 1; a repeated
	 * delay keeps its last ticker.
	 */
	private static HashMap<String, String> notifications(String... delaysAndTickers) {
		HashMap<String, String> notifys = new HashMap<String, String>();
		for (int i = 0; i < delaysAndTickers.length; i += 2) {
			notifys.put(delaysAndTickers[i], delaysAndTickers[i + 1]);
		}
		return notifys;
	}

	/**
	 * Reads the alarms that Robolectric's shadow AlarmManager holds for the activity's alarm
	 * service.
	 */
	private List<ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	@Test
	public void scheduledAlarmsPostTheirNotificationAndANewScheduleReplacesThem() throws Exception {
		// Taken before scheduling, so each trigger time minus now is the delay, and the 5000 ms
		// tolerance absorbs the time the calls take.
		long now = System.currentTimeMillis();
		GameCommon.scheduleLocalNotification(notifications("60", "7---Come back", "3600", "8---Your lives are full"));
		List<ScheduledAlarm> alarms = alarms();
		assertEquals(2, alarms.size());
		// A delay of "60" seconds gives a trigger 60000 ms ahead; the 60-second alarm is expected
		// first in the list.
		assertEquals(60000, alarms.get(0).getTriggerAtMs() - now, 5000);
		assertEquals(3600000, alarms.get(1).getTriggerAtMs() - now, 5000);

		// One entry leaves exactly one alarm, so both earlier alarms were cancelled, not kept
		// alongside it.
		GameCommon.scheduleLocalNotification(notifications("120", "9---See you"));
		assertEquals(1, alarms().size());
		// Sending the alarm's PendingIntent by hand acts as the alarm going off; idle() lets the
		// broadcast reach its receiver.
		alarms().get(0).operation.send();
		idle();
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Id 9 comes from the "9---" prefix of the ticker.
		Notification notification = shadowOf(nm).getNotification(9);
		assertEquals("CGame", shadowOf(notification).getContentTitle());
		assertEquals("See you", shadowOf(notification).getContentText());
		assertEquals(AppActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		// Scheduling again removes the notification posted above, so none remain.
		GameCommon.scheduleLocalNotification(notifications("60", "7---Come back"));
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void aTickerWithoutSeparatorIsSkipped() {
		// "Come back" lacks "---" and gets no alarm; the ALARM_TICKER extra of the remaining alarm
		// holds only the text after the separator.
		GameCommon.scheduleLocalNotification(notifications("60", "Come back", "120", "9---See you"));
		assertEquals(1, alarms().size());
		assertEquals("See you", shadowOf(alarms().get(0).operation).getSavedIntent().getStringExtra("ALARM_TICKER"));
	}
}
