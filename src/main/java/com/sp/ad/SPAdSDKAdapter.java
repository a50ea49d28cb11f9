package com.sp.ad;

import android.content.Intent;
import android.os.Bundle;

/**
 * An ad SDK. SPAdManager forwards the activity lifecycle and the back key to it.
 */
public interface SPAdSDKAdapter {
	void onCreate(Bundle savedInstanceState);
	void onStart();
	void onStop();
	void onPause();
	void onResume();
	void onDestroy();
	void onActivityResult(int requestCode, int resultCode, Intent data);

	/**
	 * Returns true when the SDK consumed the back press.
	 */
	boolean onBackPressed();
}
