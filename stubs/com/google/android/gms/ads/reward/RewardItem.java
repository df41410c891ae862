// Stand-in for the Mobile Ads SDK's RewardItem.
package com.google.android.gms.ads.reward;

public class RewardItem {
    RewardItem() {
    }

    public String getType() {
        return "reward";
    }

    public int getAmount() {
        return 1;
    }
}
