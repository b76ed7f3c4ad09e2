/*
 * Holds general switches, a version string and two string lists; TestData creates one by default,
 * so its section appears in toJson unless the field is replaced with null.
 */
package app.testconfig.model;

import java.util.ArrayList;
import java.util.List;

public class TestOtherConfigure {

    public boolean debug;
    public boolean hideEnterAd;
    public boolean hideAllAds;
    /**
     * forceTest is written by neither toString nor TestData.toJson.
     */
    public boolean forceTest;
    public String admobVersion;
    /**
     * Both lists start empty rather than null, so toJson emits [] for them.
     */
    public List<String> preloadAds = new ArrayList<>();
    public List<String> admobGroupNames = new ArrayList<>();

    @Override
    public String toString() {
        return "TestOtherConfigure{" +
                "mDebug=" + debug +
                ", mHideEnterAd=" + hideEnterAd +
                ", mHideAllAds=" + hideAllAds +
                ", mStatisticsSdkPreInited=" + false +
                ", mStatisticsSdkInited=" + false +
                ", mAdmobVersion='" + admobVersion + '\'' +
                ", mPreloadAds=" + preloadAds +
                ", mAdmobGroupNames=" + admobGroupNames +
                '}';
    }
}
