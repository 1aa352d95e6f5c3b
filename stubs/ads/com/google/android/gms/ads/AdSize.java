// Stand-in for the Google Mobile Ads SDK class AdSize.
package com.google.android.gms.ads;

public final class AdSize {
	public static final AdSize BANNER = new AdSize(50);
	public static final AdSize LARGE_BANNER = new AdSize(100);
	private final int height;
	private AdSize(int height) { this.height = height; }
	public int getHeight() { return height; }
}
