// Stand-in for the Google Mobile Ads SDK class RewardedAd.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.AdRequest;

public final class RewardedAd {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean loaded;
	public RewardedAd(Context context, String adUnitId) {}
	public boolean isLoaded() { return loaded; }
	/** Set by a test: the next load gets no ad. */
	public static boolean failNextLoad;
	public void loadAd(AdRequest request, RewardedAdLoadCallback callback) {
		// A failed load here calls neither load callback, unlike the SDK, which reports
		// onRewardedAdFailedToLoad.
		if (failNextLoad) { failNextLoad = false; return; }
		handler.post(() -> {
			loaded = true;
			callback.onRewardedAdLoaded();
		});
	}
	public void show(Activity activity, RewardedAdCallback callback) {
		if (!loaded) return;
		loaded = false;
		handler.post(() -> {
			callback.onRewardedAdOpened();
			callback.onUserEarnedReward(new RewardItem() {});
			callback.onRewardedAdClosed();
		});
	}
}
