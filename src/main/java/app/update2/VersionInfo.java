/*
 * Holds the installed version name and last-update time in milliseconds; toString formats the time
 * for log output.
 */
package app.update2;

import app.base.DateUtils;

public class VersionInfo {
    public long lastUpdateTime;
    public String versionName;

    @Override
    public String toString() {
        return "VersionInfo{" +
                "lastUpdateTime=" + DateUtils.formatDate(lastUpdateTime, null) +
                ", versionName='" + versionName + '\'' +
                '}';
    }
}
