/*
 * Holds exit dialog settings as public fields, most defaulting to true and leavingDialogDuration
 * to 2000; mShowInterstitialAd and mLargeIcon are reported as constant false.
 */
package app.testconfig.model;

public class TestExitAdConfigure {

    /**
     * name has no default, so it prints as null in toString and its key is left out of
     * TestData.toJson.
     */
    public String name;
    public boolean showRateDialog = true;
    public boolean showExitDialog = true;
    public int leavingDialogDuration = 2000;
    public boolean blackTheme = false;
    public boolean showLeavingText = true;
    public boolean showRateGift = true;

    @Override
    public String toString() {
        return "TestExitAdConfigure{" +
                "mName='" + name + '\'' +
                ", mShowInterstitialAd=" + false +
                ", mShowRateDialog=" + showRateDialog +
                ", mShowExitDialog=" + showExitDialog +
                ", mLeavingDialogDuration=" + leavingDialogDuration +
                ", mBlackTheme=" + blackTheme +
                ", mLargeIcon=" + false +
                ", mShowLeavingText=" + showLeavingText +
                ", mShowRateGift=" + showRateGift +
                '}';
    }
}
