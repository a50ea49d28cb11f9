// Stand-in for the Google Mobile Ads SDK's banner view (not served): a plain view that loads as
// AdRequest answers, tells its listener, and shows a solid placeholder where the banner goes.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

public class AdView extends View {
	private AdListener mAdListener;
	private String mAdUnitId;

	public AdView(Context context) {
		super(context);
	}

	public void setAdListener(AdListener listener) {
		mAdListener = listener;
	}

	public void setAdSize(AdSize adSize) {
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void loadAd(AdRequest request) {
		request.answer(mAdUnitId, mAdListener, new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xFF1565C0);
	}
}
