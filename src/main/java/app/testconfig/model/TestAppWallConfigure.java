/*
 * Holds app-wall switches and a count as public fields with defaults; TestData.toJson writes six
 * keys from it, while toString prints only the log and app-wall flags.
 */
package app.testconfig.model;

public class TestAppWallConfigure {

    public boolean logEnabled;
    public boolean appWallEnable = true;
    public boolean bannerEnable = false;
    public boolean interstitialEnable = false;
    public int dialogFirstIntervalCount = 0x02;
    public boolean testMode;
    public boolean previewMode;
    public int displayMode;

    @Override
    public String toString() {
        return "TestAppWallConfigure{" +
                "isLogEnabled=" + logEnabled +
                ", isAppWallEnable=" + appWallEnable +
                '}';
    }
}
