// Stand-in for the Mobile Ads SDK's InterstitialAd: reports loaded after loadAd, and opened then
// closed after show, on the main looper; shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        handler.post(() -> {
            if (adListener != null) adListener.onAdLoaded();
        });
    }

    public void show() {
        handler.post(() -> {
            AdListener l = adListener;
            if (l == null) return;
            l.onAdOpened();
            l.onAdClosed();
        });
    }
}
