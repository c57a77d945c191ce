// Stand-in for the Google Mobile Ads SDK: the reward a watched rewarded ad earns.
package com.google.android.gms.ads.rewarded;

/**
 * Has no getType or getAmount, unlike the SDK's.
 */
public interface RewardItem {
}
