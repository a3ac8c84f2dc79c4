package com.google.android.gms.ads.reward;

/**
 * Stand-in for the Mobile Ads SDK's reward (stubs/, see README).
 */
public interface RewardItem {

    String getType();

    int getAmount();
}
