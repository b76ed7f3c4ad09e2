/*
 * Holds settings for an ad shown on entry as public fields, with showInterstitialAd defaulting to
 * true; toString and TestData.toJson both report all four under m-prefixed keys.
 */
package app.testconfig.model;

public class TestEnterAdConfigure {

    public String name;
    public boolean finishActivityWhenAdOpened;
    public boolean showInterstitialAd = true;
    public boolean enterAdExecuted;

    @Override
    public String toString() {
        return "TestEnterAdConfigure{" +
                "mName='" + name + '\'' +
                ", mFinishActivityWhenAdOpened=" + finishActivityWhenAdOpened +
                ", mShowInterstitialAd=" + showInterstitialAd +
                ", mEnterAdExecuted=" + enterAdExecuted +
                '}';
    }
}
