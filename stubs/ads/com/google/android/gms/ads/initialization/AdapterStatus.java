// Stand-in for the Google Mobile Ads SDK class AdapterStatus.
package com.google.android.gms.ads.initialization;

public interface AdapterStatus {
	String getDescription();
}
