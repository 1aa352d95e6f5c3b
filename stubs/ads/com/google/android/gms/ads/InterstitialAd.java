// Stand-in for the Google Mobile Ads SDK class InterstitialAd.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AdListener listener;
	private boolean loading, loaded;
	public InterstitialAd(Context context) {}
	public void setAdUnitId(String id) {}
	public void setAdListener(AdListener l) { listener = l; }
	public boolean isLoaded() { return loaded; }
	public boolean isLoading() { return loading; }
	public void loadAd(AdRequest request) {
		loading = true;
		handler.post(() -> {
			loading = false;
			loaded = true;
			if (listener != null) listener.onAdLoaded();
		});
	}
	public void show() {
		if (!loaded) return;
		loaded = false;
		handler.post(() -> {
			if (listener == null) return;
			listener.onAdOpened();
			// Closes at once with nothing shown, unlike the SDK, where the user dismisses the ad.
			listener.onAdClosed();
		});
	}
}
