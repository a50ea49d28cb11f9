// Stand-in for the Cocos2d-x engine's Java activity (the engine is not rebuilt): keeps the running
// activity for getContext() and runs GL-thread tasks in order on the main looper, which stands for
// the GL thread.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxActivity extends Activity {
	private static Context sContext = null;
	private final Handler mGLThreadHandler = new Handler(Looper.getMainLooper());

	public static Context getContext() {
		return sContext;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
	}

	public void runOnGLThread(Runnable runnable) {
		mGLThreadHandler.post(runnable);
	}
}
