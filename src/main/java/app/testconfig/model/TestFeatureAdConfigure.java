/*
 * Holds feature ad settings as public fields with Java defaults; TestData.toJson writes all seven
 * plus a constant false mFinishActivityWhenAdOpened, while toString leaves out firstIntervalCount.
 */
package app.testconfig.model;

public class TestFeatureAdConfigure {

    public String name;
    public boolean showGiftAdWhenFailed;
    /**
     * Both interval strings are taken as given with no check on their values, and a null one drops
     * its key from toJson.
     */
    public String intervalClassify;
    public String intervalType;
    public boolean showInterstitialAd;
    public int defaultIntervalCount;
    public int firstIntervalCount;

    @Override
    public String toString() {
        return "TestFeatureAdConfigure{" +
                "mName='" + name + '\'' +
                ", mFinishActivityWhenAdOpened=" + false +
                ", mShowGiftAdWhenFailed=" + showGiftAdWhenFailed +
                ", mIntervalClassify='" + intervalClassify + '\'' +
                ", mIntervalType='" + intervalType + '\'' +
                ", mShowInterstitialAd=" + showInterstitialAd +
                ", mDefaultIntervalCount=" + defaultIntervalCount +
                '}';
    }
}
