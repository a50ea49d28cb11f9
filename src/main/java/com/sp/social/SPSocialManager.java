/*
 * Lazily created singleton that holds a list of social SDK adapters and a game listener. Each
 * lifecycle method calls the same method on every adapter, in registration order, with the
 * arguments unchanged.
 */
package com.sp.social;

import android.content.Intent;
import android.os.Bundle;

import com.sp.spsdk.SPGameListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide hub that forwards lifecycle calls to every registered social SDK.
 */
public class SPSocialManager {

	private static SPSocialManager s_instance = null;
	private List<SPSocialSDKAdapter> m_socialSDKs = new ArrayList<SPSocialSDKAdapter>();
	private SPGameListener m_gameListener = null;

	/**
	 * The instance is created on the first call and then kept. Setting s_instance back to null
	 * makes the next call build a new manager with no adapters.
	 */
	public static SPSocialManager getInstance() {
		if (s_instance == null) {
			s_instance = new SPSocialManager();
		}
		return s_instance;
	}

	public void setGameListener(SPGameListener listener) {
		m_gameListener = listener;
	}

	/**
	 * The list accepts repeats, so an adapter registered twice receives every call twice.
	 */
	public void RegisterSocialManager(SPSocialSDKAdapter social) {
		m_socialSDKs.add(social);
	}

	public void onCreate(Bundle savedInstanceState) {
		// With no adapters registered, each forward does nothing.
		for (SPSocialSDKAdapter social : m_socialSDKs) {
			social.onCreate(savedInstanceState);
		}
	}

	public void onStart() {
		for (SPSocialSDKAdapter social : m_socialSDKs) {
			social.onStart();
		}
	}

	public void onStop() {
		for (SPSocialSDKAdapter social : m_socialSDKs) {
			social.onStop();
		}
	}

	public void onPause() {
		for (SPSocialSDKAdapter social : m_socialSDKs) {
			social.onPause();
		}
	}

	public void onResume() {
		for (SPSocialSDKAdapter social : m_socialSDKs) {
			social.onResume();
		}
	}

	public void onDestroy() {
		for (SPSocialSDKAdapter social : m_socialSDKs) {
			social.onDestroy();
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		for (SPSocialSDKAdapter social : m_socialSDKs) {
			social.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void onNewIntent(Intent intent) {
		for (SPSocialSDKAdapter social : m_socialSDKs) {
			social.onNewIntent(intent);
		}
	}
}
