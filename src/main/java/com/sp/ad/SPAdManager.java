package com.sp.ad;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Process-wide hub for the ad channels, each with its weight, and the ad SDKs that receive the
 * activity lifecycle.
 */
public class SPAdManager {

	private static SPAdManager s_instance = null;
	private Map<SPSDKAdChannel, Integer> m_channels = new LinkedHashMap<SPSDKAdChannel, Integer>();
	private List<SPAdSDKAdapter> m_adSDKs = new ArrayList<SPAdSDKAdapter>();
	private Random m_random = new Random();

	public static SPAdManager getInstance() {
		if (s_instance == null) {
			s_instance = new SPAdManager();
		}
		return s_instance;
	}

	public void RegisterAdChannel(SPSDKAdChannel channel, int weight) {
		m_channels.put(channel, weight);
	}

	public void RegisterNewAdSDK(SPAdSDKAdapter adSDK) {
		m_adSDKs.add(adSDK);
	}

	/**
	 * Returns the first registered channel with that name, or null.
	 */
	public SPSDKAdChannel GetAdChannel(String channelName) {
		for (SPSDKAdChannel channel : m_channels.keySet()) {
			if (channel.GetChannelName().equals(channelName)) {
				return channel;
			}
		}
		return null;
	}

	/**
	 * Picks one of the channels with an ad ready, each as likely as its share of their weights.
	 * Returns null when none is ready.
	 */
	public SPSDKAdChannel TrySelectAdReadyChannel() {
		List<SPSDKAdChannel> readyChannels = new ArrayList<SPSDKAdChannel>();
		int totalWeight = 0;
		for (Map.Entry<SPSDKAdChannel, Integer> entry : m_channels.entrySet()) {
			if (entry.getKey().IsAdReady()) {
				readyChannels.add(entry.getKey());
				totalWeight += entry.getValue();
			}
		}
		if (readyChannels.isEmpty()) {
			return null;
		}
		int pick = (totalWeight > 0) ? m_random.nextInt(totalWeight) : 0;
		for (SPSDKAdChannel channel : readyChannels) {
			pick -= m_channels.get(channel);
			if (pick < 0) {
				return channel;
			}
		}
		return readyChannels.get(0);
	}

	public void LoadAdInAllChannels() {
		for (SPSDKAdChannel channel : m_channels.keySet()) {
			channel.LoadAd();
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		for (SPAdSDKAdapter adSDK : m_adSDKs) {
			adSDK.onCreate(savedInstanceState);
		}
	}

	public void onStart() {
		for (SPAdSDKAdapter adSDK : m_adSDKs) {
			adSDK.onStart();
		}
	}

	public void onStop() {
		for (SPAdSDKAdapter adSDK : m_adSDKs) {
			adSDK.onStop();
		}
	}

	public void onPause() {
		for (SPAdSDKAdapter adSDK : m_adSDKs) {
			adSDK.onPause();
		}
	}

	public void onResume() {
		for (SPAdSDKAdapter adSDK : m_adSDKs) {
			adSDK.onResume();
		}
	}

	public void onDestory() {
		for (SPAdSDKAdapter adSDK : m_adSDKs) {
			adSDK.onDestroy();
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		for (SPAdSDKAdapter adSDK : m_adSDKs) {
			adSDK.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Stops at the first SDK that consumes the back press.
	 */
	public boolean onBackPressed() {
		for (SPAdSDKAdapter adSDK : m_adSDKs) {
			if (adSDK.onBackPressed()) {
				return true;
			}
		}
		return false;
	}
}
