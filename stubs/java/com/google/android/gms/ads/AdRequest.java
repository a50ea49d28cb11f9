// Stand-in for the Google Mobile Ads SDK (not served). No ad server is reached: a request for a
// well-formed unit id ("ca-app-pub-<publisher>/<slot>") loads, any other fails as an invalid
// request, and the answer comes later on the main looper, as the real SDK's does.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class AdRequest {
	public static final String DEVICE_ID_EMULATOR = "emulator";
	public static final int ERROR_CODE_INVALID_REQUEST = 1;

	/**
	 * Answers the request for adUnitId: runs onLoaded and tells the listener, or tells it the
	 * error.
	 */
	void answer(final String adUnitId, final AdListener listener, final Runnable onLoaded) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (adUnitId != null && adUnitId.matches("ca-app-pub-\\d+/\\d+")) {
					onLoaded.run();
					listener.onAdLoaded();
				} else {
					listener.onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
				}
			}
		});
	}

	public static final class Builder {
		/**
		 * No real ad is served here, so test devices change nothing.
		 */
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
