/*
 * Root of the test configuration: six optional sections whose public fields toJson copies into one
 * JSONObject, one nested object per non-null section, while toString concatenates each section's
 * own toString. Only otherConfigure starts non-null, so a fresh TestData serializes to just
 * {"mTestOtherConfigure":{...}}.
 */
package app.testconfig.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestData {

    /**
     * Sections left null are skipped by toJson, so a section appears in the output only after a
     * caller assigns it.
     */
    public TestAdvConfigure advConfigure;
    public TestAppWallConfigure appWallConfigure;
    public TestEnterAdConfigure enterAdConfigure;
    public TestExitAdConfigure exitAdConfigure;
    public TestFeatureAdConfigure featureAdConfigure;
    public TestOtherConfigure otherConfigure = new TestOtherConfigure();

    /**
     * Each section is checked for null and built as a separate object before it is put under its
     * key, so adding a section means one more guarded block here and one more field above.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        if (null != advConfigure) {
            JSONObject config = new JSONObject();
            config.put("mEnable", advConfigure.enable);
            // Keys with no backing field are written as constant false, so the output keeps the
            // same key set whatever the section holds.
            config.put("mUseTestId", false);
            // The cast picks the put(String, Object) overload; org.json removes a key when given
            // null, so mAdLimitLevel never appears in the output.
            config.put("mAdLimitLevel", (String) null);
            config.put("mAdLoadIntervalTime", advConfigure.adLoadIntervalTime);
            config.put("mMuted", advConfigure.muted);
            config.put("mAppOpenAdTime", advConfigure.appOpenAdTime);
            config.put("mHasAppOpenAdCallBack", false);
            config.put("mHasGiftRestartDialogCallBack", false);
            // Each list is copied into a new JSONArray at call time, so later edits to the list do
            // not change an already built object; an empty list gives [].
            config.put("mClassifyEnable", new JSONArray(advConfigure.mClassifyEnable));
            config.put("mClassifyFirstEnable", new JSONArray(advConfigure.mClassifyFirstEnable));
            config.put("mClassifyMaxCount", new JSONArray(advConfigure.mClassifyMaxCount));
            jsonObject.put("mTestAdvConfigure", config);
        }
        if (null != appWallConfigure) {
            JSONObject config = new JSONObject();
            config.put("isLogEnabled", appWallConfigure.logEnabled);
            config.put("isAppWallEnable", appWallConfigure.appWallEnable);
            config.put("isBannerEnable", appWallConfigure.bannerEnable);
            config.put("isInterstitialEnable", appWallConfigure.interstitialEnable);
            config.put("isGiftInListEnable", false);
            config.put("dialogFirstIntervalCount", appWallConfigure.dialogFirstIntervalCount);
            jsonObject.put("mTestAppWallConfigure", config);
        }
        if (null != enterAdConfigure) {
            JSONObject config = new JSONObject();
            // A null name drops the mName key for the same reason as mAdLimitLevel above, so
            // consumers must treat mName as optional.
            config.put("mName", enterAdConfigure.name);
            config.put("mFinishActivityWhenAdOpened", enterAdConfigure.finishActivityWhenAdOpened);
            config.put("mShowInterstitialAd", enterAdConfigure.showInterstitialAd);
            config.put("mEnterAdExecuted", enterAdConfigure.enterAdExecuted);
            jsonObject.put("mTestEnterAdConfigure", config);
        }
        if (null != exitAdConfigure) {
            JSONObject config = new JSONObject();
            config.put("mName", exitAdConfigure.name);
            config.put("mShowRateDialog", exitAdConfigure.showRateDialog);
            config.put("mShowInterstitialAd", false);
            config.put("mShowExitDialog", exitAdConfigure.showExitDialog);
            config.put("mLeavingDialogDuration", exitAdConfigure.leavingDialogDuration);
            config.put("mBlackTheme", exitAdConfigure.blackTheme);
            config.put("mLargeIcon", false);
            config.put("mShowLeavingText", exitAdConfigure.showLeavingText);
            config.put("mShowRateGift", exitAdConfigure.showRateGift);
            jsonObject.put("mTestExitAdConfigure", config);
        }
        if (null != featureAdConfigure) {
            JSONObject config = new JSONObject();
            config.put("mName", featureAdConfigure.name);
            config.put("mFinishActivityWhenAdOpened", false);
            config.put("mShowGiftAdWhenFailed", featureAdConfigure.showGiftAdWhenFailed);
            config.put("mIntervalClassify", featureAdConfigure.intervalClassify);
            config.put("mIntervalType", featureAdConfigure.intervalType);
            config.put("mShowInterstitialAd", featureAdConfigure.showInterstitialAd);
            config.put("mDefaultIntervalCount", featureAdConfigure.defaultIntervalCount);
            config.put("mFirstIntervalCount", featureAdConfigure.firstIntervalCount);
            jsonObject.put("mTestFeatureAdConfigure", config);
        }
        // Taken whenever otherConfigure has its default instance, so this section is present
        // unless a caller sets the field to null.
        if (null != otherConfigure) {
            JSONObject config = new JSONObject();
            config.put("mDebug", otherConfigure.debug);
            config.put("mHideEnterAd", otherConfigure.hideEnterAd);
            config.put("mHideAllAds", otherConfigure.hideAllAds);
            config.put("mStatisticsSdkPreInited", false);
            config.put("mStatisticsSdkInited", false);
            // admobVersion has no default, so until it is set the mAdmobVersion key is absent from
            // the object.
            config.put("mAdmobVersion", otherConfigure.admobVersion);
            config.put("mPreloadAds", new JSONArray(otherConfigure.preloadAds));
            config.put("mAdmobGroupNames", new JSONArray(otherConfigure.admobGroupNames));
            jsonObject.put("mTestOtherConfigure", config);
        }
        return jsonObject;
    }

    /**
     * Null sections print as the text null, so the string shows which sections were never
     * assigned.
     */
    @Override
    public String toString() {
        return "TestData{" +
                "mTestAdvConfigure=" + advConfigure +
                ", mTestAppWallConfigure=" + appWallConfigure +
                ", mTestEnterAdConfigure=" + enterAdConfigure +
                ", mTestExitAdConfigure=" + exitAdConfigure +
                ", mTestFeatureAdConfigure=" + featureAdConfigure +
                ", mTestOtherConfigure=" + otherConfigure +
                '}';
    }
}
