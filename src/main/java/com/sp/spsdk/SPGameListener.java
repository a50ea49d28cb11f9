package com.sp.spsdk;

/**
 * Implemented by the host activity: runs tasks on the Java (UI) thread or on the game's GL thread.
 */
public interface SPGameListener {
	void runOnJavaThread(Runnable r);
	void runOnGLThread(Runnable r);
}
