/*
 * Abstract tracking-provider base whose onCreate only logs the concrete subclass name.
 */
package com.sp.tracking;

import android.os.Bundle;
import android.util.Log;

public abstract class SPTrackingProviderBase implements ITrackingProvider {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// getClass() gives the runtime subclass, so each provider logs its own name.
		Log.d("zentracking", getClass().getName() + "created");
		
	}

}
