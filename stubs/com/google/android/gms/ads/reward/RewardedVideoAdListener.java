// Stand-in for the Mobile Ads SDK's RewardedVideoAdListener.
package com.google.android.gms.ads.reward;

/**
 * Hears a rewarded video's load, playback and reward events.
 */
public interface RewardedVideoAdListener {
    void onRewarded(RewardItem reward);

    void onRewardedVideoAdClosed();

    void onRewardedVideoAdFailedToLoad(int errorCode);

    void onRewardedVideoAdLeftApplication();

    void onRewardedVideoAdLoaded();

    void onRewardedVideoAdOpened();

    void onRewardedVideoStarted();
}
