// Stand-in for the Google Mobile Ads SDK class LoadAdError.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
	public LoadAdError(int code) { super(code); }
}
