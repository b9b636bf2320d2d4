package com.google.android.gms.ads.reward;

/**
 * Stand-in for the Google Mobile Ads SDK's RewardItem (the legacy Mobile Ads API is not served by
 * Maven Central). The game reads nothing from it; a reward is one hint.
 */
public interface RewardItem {
}
