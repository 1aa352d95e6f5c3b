// Stand-in for the Google Mobile Ads SDK class RewardItem.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
