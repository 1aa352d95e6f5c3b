// Stand-in for the Google Mobile Ads SDK class AdView.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {
	private AdSize adSize;
	private AdListener listener;
	public AdView(Context context) { super(context); }
	public void setAdSize(AdSize size) { adSize = size; }
	public AdSize getAdSize() { return adSize; }
	public void setAdUnitId(String id) {}
	public void setAdListener(AdListener l) { listener = l; }
	public void loadAd(AdRequest request) {
		// Always succeeds, unlike the SDK, whose load can end in onAdFailedToLoad.
		new Handler(Looper.getMainLooper()).post(() -> { if (listener != null) listener.onAdLoaded(); });
	}
}
