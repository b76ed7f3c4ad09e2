// Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads), which cannot be had here.
// Initialisation completes; every ad load fails with "no fill"; no ad is ever shown and no reward is ever earned.
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
