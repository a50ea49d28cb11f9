/*
 * Callback receiving the type and data of an opened push notification.
 */
package com.sp.pn;

public interface SPParsePushBroadcastReceiverListener {
	void onPushOpen(String pnType, String pnData);
}
