/*
 * At process start, initializes the SDK's push support with the Parse application id and client
 * key taken from string resources.
 */
package com.jaldetra.cgame;

import android.app.Application;

import com.sp.spsdk.SPSDK;

public class GameApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		SPSDK.InitializePn(this, getString(R.string.parse_application_id), getString(R.string.parse_client_key));
	}
}
