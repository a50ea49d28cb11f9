/*
 * Checks push setup through the Parse SDK against ParseServerStandIn. Start saves the
 * installation, SetPnValue writes installation fields, and the SetPnUser calls create and update
 * SPPnUser objects linked both ways with the installation. SendPnToUser calls a cloud function,
 * and an opened push goes to a listener or is saved and opens the game. Installation saves are
 * asynchronous, so tests poll the server's stored objects with waitFor.
 */
package com.sp.pn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;

import com.jaldetra.cgame.AppActivity;
import com.jaldetra.cgame.GameTestBase;
import com.jaldetra.server.ParseServerStandIn;
import com.parse.ParseInstallation;
import com.sp.spsdk.SPSDKJNIBridge;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

/**
 * Push notifications through the Parse SDK against the Parse server stand-in.
 */
public class PushTest extends GameTestBase {

	private static ParseInstallation installation() {
		// The current installation, the same one the SDK saves.
		return ParseInstallation.getCurrentInstallation();
	}

	/**
	 * Gives an empty object when no match exists, so opt calls on it return defaults.
	 */
	private static JSONObject stored(String className, String objectId) {
		for (JSONObject object : ParseServerStandIn.objects(className)) {
			if (object.optString("objectId").equals(objectId)) {
				return object;
			}
		}
		return new JSONObject();
	}

	/**
	 * Unlike stored, gives null when no user matches.
	 */
	private static JSONObject storedUser(String userId) {
		for (JSONObject user : ParseServerStandIn.objects("SPPnUser")) {
			if (user.optString("userId").equals(userId)) {
				return user;
			}
		}
		return null;
	}

	private static void waitForSavedInstallation() throws InterruptedException {
		// Saved means the installation has an objectId and no unsaved changes.
		waitFor(() -> installation().getObjectId() != null && !installation().isDirty());
	}

	@Test
	public void startSavesTheInstallation() throws Exception {
		waitForSavedInstallation();
		assertEquals(installation().getInstallationId(), stored("_Installation", installation().getObjectId()).optString("installationId"));
	}

	@Test
	public void setPnValuePutsChangedValuesAndSavesWhenAsked() throws Exception {
		waitForSavedInstallation();
		// The third argument true puts and saves.
		SPSDKJNIBridge.SetPnValue("level", 3, true);
		waitFor(() -> stored("_Installation", installation().getObjectId()).optInt("level") == 3 && !installation().isDirty());
		// Setting the same value again leaves the installation clean, so unchanged values are not
		// put.
		SPSDKJNIBridge.SetPnValue("level", 3, true);
		assertFalse(installation().isDirty());
		// False puts without saving: the field is dirty and the server still holds 3 after 200 ms.
		SPSDKJNIBridge.SetPnValue("level", 4, false);
		assertTrue(installation().isDirty("level"));
		Thread.sleep(200);
		assertEquals(3, stored("_Installation", installation().getObjectId()).optInt("level"));
	}

	@Test
	public void pnUserIsCreatedThenUpdatedAndLinkedWithTheInstallation() throws Exception {
		waitForSavedInstallation();
		String installationId = installation().getObjectId();
		// An empty user id means the guest user "guest" + the installation objectId; the user is
		// already stored when the call returns, with the installation in "installs".
		SPSDKJNIBridge.SetPnUserValueIsPaid("", true, true);
		JSONObject guest = storedUser("guest" + installationId);
		assertTrue(guest.getBoolean("isPaid"));
		assertEquals(installationId, guest.getJSONArray("installs").getString(0));
		// The installation's "users" link to the user is saved later, so the test polls for it.
		waitFor(() -> stored("_Installation", installationId).optJSONArray("users") != null);
		assertEquals(guest.getString("objectId"), stored("_Installation", installationId).getJSONArray("users").getString(0));

		SPSDKJNIBridge.SetPnUserValueCurrentLevel("", 7, true);
		waitFor(() -> storedUser("guest" + installationId).optInt("currentLevel") == 7);
		// A named user is stored at once even with false.
		SPSDKJNIBridge.SetPnUserValueCurrentLevel("u1", 2, false);
		assertEquals(2, storedUser("u1").getInt("currentLevel"));
		// Updating the guest does not add the installation to "installs" a second time.
		assertEquals(1, storedUser("guest" + installationId).getJSONArray("installs").length());
	}

	@Test
	public void sendPnToUserCallsTheCloudFunction() throws Exception {
		int before = ParseServerStandIn.pushes().size();
		// The cloud call records friendId and a data object holding pnType, pnData and the alert
		// text.
		SPSDKJNIBridge.SendPnToUser("f1", "gift", "{\"gems\":5}", "A gift for you!");
		waitFor(() -> ParseServerStandIn.pushes().size() > before);
		JSONObject push = ParseServerStandIn.pushes().get(before);
		assertEquals("f1", push.getString("friendId"));
		JSONObject data = push.getJSONObject("data");
		assertEquals("gift", data.getString("pnType"));
		assertEquals("{\"gems\":5}", data.getString("pnData"));
		assertEquals("A gift for you!", data.getString("alert"));
	}

	@Test
	public void anOpenedPushGoesToTheListenerElseIsSavedAndOpensTheGame() throws Exception {
		List<String> opened = new ArrayList<String>();
		SPParsePushBroadcastReceiver.registerListener((pnType, pnData) -> opened.add(pnType + " " + pnData));
		// With a listener registered, an opened push with pnType goes to it as type and data, and
		// no activity starts.
		openPush("{\"pnType\":\"gift\",\"pnData\":\"5\"}");
		assertEquals("[gift 5]", opened.toString());
		assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());

		SPParsePushBroadcastReceiver.unregisterListener();
		// Without a listener, a push lacking pnType is ignored; one with pnType is saved to shared
		// preferences and starts AppActivity.
		openPush("{\"pnData\":\"5\"}");
		assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
		openPush("{\"pnType\":\"visit\",\"pnData\":\"7\"}");
		SharedPreferences saved = activity.getSharedPreferences(SPParsePushBroadcastReceiver.SHARED_PREFERENCES_NAME, 0);
		assertEquals("visit", saved.getString("pnType", null));
		assertEquals("7", saved.getString("pnData", null));
		Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(AppActivity.class.getName(), started.getComponent().getClassName());
	}

	/**
	 * Sends the Parse open broadcast to this package with the payload in "com.parse.Data", then
	 * idles so the receiver runs.
	 */
	private void openPush(String data) {
		activity.sendBroadcast(new Intent("com.parse.push.intent.OPEN").setPackage(activity.getPackageName()).putExtra("com.parse.Data", data));
		idle();
	}
}
