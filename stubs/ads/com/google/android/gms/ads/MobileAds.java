// Stand-in for the Google Mobile Ads SDK class MobileAds.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import java.util.Collections;

public final class MobileAds {
	private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();
	public static void setRequestConfiguration(RequestConfiguration config) { requestConfiguration = config; }
	public static RequestConfiguration getRequestConfiguration() { return requestConfiguration; }
	public static void initialize(Context context, OnInitializationCompleteListener listener) {
		// Completes with no real setup and an empty adapter status map, unlike the SDK.
		new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(Collections::emptyMap));
	}
}
