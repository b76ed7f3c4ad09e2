package ad.interstitial;

/**
 * Advertisement display callback.
 */
public interface AdCallback {

    /**
     * Called when the ad display process has finished.
     *
     * @param layoutType The layout type of the closed ad, or 0 if none was shown.
     */
    void onResult(int layoutType);

    /**
     * Called when a loaded ad is about to be shown.
     */
    void onAdShowing();
}
