// Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads), which cannot be had here.
// Initialisation completes; every ad load fails with "no fill"; no ad is ever shown and no reward is ever earned.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // The height is always 50 in this stub, while the SDK works out an adaptive height for the
        // device.
        return new AdSize(width, 50);
    }
}
