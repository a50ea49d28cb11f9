package com.sp.social;

import android.content.Intent;
import android.os.Bundle;

/**
 * A social SDK. SPSocialManager forwards the activity lifecycle to it.
 */
public interface SPSocialSDKAdapter {
	void onCreate(Bundle savedInstanceState);
	void onStart();
	void onStop();
	void onPause();
	void onResume();
	void onDestroy();
	void onActivityResult(int requestCode, int resultCode, Intent data);
	void onNewIntent(Intent intent);
}
