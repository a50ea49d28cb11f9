/*
 * A local notification's title and ticker text, with a Calendar.
 */
package com.jaldetra.cgame;

import java.util.Calendar;

public class LocalNotification {
	public String title;
	public String ticker;
	public Calendar calendar;
}
