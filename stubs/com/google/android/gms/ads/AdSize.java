// Stand-in for the Mobile Ads SDK's AdSize: the ad stand-ins draw nothing, so the size is not kept.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize FULL_BANNER = new AdSize(468, 60);

    public AdSize(int width, int height) {
    }
}
