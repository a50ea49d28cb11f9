/*
 * Lazily created singleton that keeps an ordered list of tracking providers. Each lifecycle call,
 * and each of the four kinds of event, goes to every provider in registration order with its
 * arguments unchanged. If a provider throws, the loop stops and later providers miss that call.
 */
package com.sp.tracking;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Process-wide hub that forwards lifecycle calls and tracking events to every registered provider.
 */
public class SPTrackingManager {

	private static SPTrackingManager s_instance = null;
	private List<ITrackingProvider> m_providers = new ArrayList<ITrackingProvider>();

	/**
	 * Created on the first call; once s_instance is reset to null, the next call starts again with
	 * an empty provider list.
	 */
	public static SPTrackingManager getInstance() {
		if (s_instance == null) {
			s_instance = new SPTrackingManager();
		}
		return s_instance;
	}

	public void RegisterTrackingProvider(ITrackingProvider provider) {
		// The list accepts repeats, so a provider registered twice sees every event twice.
		m_providers.add(provider);
	}

	public void onCreate(Bundle savedInstanceState) {
		for (ITrackingProvider provider : m_providers) {
			provider.onCreate(savedInstanceState);
		}
	}

	public void onStart() {
		for (ITrackingProvider provider : m_providers) {
			provider.onStart();
		}
	}

	public void onStop() {
		for (ITrackingProvider provider : m_providers) {
			provider.onStop();
		}
	}

	public void onPause() {
		for (ITrackingProvider provider : m_providers) {
			provider.onPause();
		}
	}

	public void onResume() {
		for (ITrackingProvider provider : m_providers) {
			provider.onResume();
		}
	}

	public void onDestroy() {
		for (ITrackingProvider provider : m_providers) {
			provider.onDestroy();
		}
	}

	public void onEventSocialLogin(String socialUserId, String androidId) {
		for (ITrackingProvider provider : m_providers) {
			provider.onEventSocialLogin(socialUserId, androidId);
		}
	}

	/**
	 * Revenue and currency code are passed on exactly as given; nothing is converted or checked
	 * here.
	 */
	public void onEventPurchase(String productId, String transactionId, float revenue, String currencyCode, String socialUserId, String androidId) {
		for (ITrackingProvider provider : m_providers) {
			provider.onEventPurchase(productId, transactionId, revenue, currencyCode, socialUserId, androidId);
		}
	}

	public void onEventLevelRecord(String levelId, String socialUserId, String androidId) {
		for (ITrackingProvider provider : m_providers) {
			provider.onEventLevelRecord(levelId, socialUserId, androidId);
		}
	}

	/**
	 * The same info map object goes to every provider, so a change one provider makes is seen by
	 * the providers after it.
	 */
	public void onEventCommon(String eventId, HashMap<String, String> info) {
		for (ITrackingProvider provider : m_providers) {
			provider.onEventCommon(eventId, info);
		}
	}
}
