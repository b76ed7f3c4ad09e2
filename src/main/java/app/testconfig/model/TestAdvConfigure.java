/*
 * Holds ad settings as public fields plus three string lists; addEntries flattens a
 * SparseBooleanArray into "key-value" strings, so key 3 mapped to true becomes "3-true". toString
 * and TestData.toJson report fixed false or null for several keys that no field backs.
 */
package app.testconfig.model;

import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.List;

public class TestAdvConfigure {

    public List<String> mClassifyEnable = new ArrayList<>();
    public List<String> mClassifyFirstEnable = new ArrayList<>(5);
    public List<String> mClassifyMaxCount = new ArrayList<>(5);
    public boolean enable;
    public int adLoadIntervalTime;
    public boolean muted;
    public long appOpenAdTime;
    public boolean configured;
    /**
     * configured and loadTimeout are written by neither toString nor TestData.toJson.
     */
    public long loadTimeout;

    /**
     * Walks the array in its ascending key order and only appends, never clearing the target list,
     * so calling it twice with the same array duplicates every entry.
     */
    public final void addEntries(SparseBooleanArray sparseBooleanArray, List<String> entriesList) {
        for (int i = 0; i < sparseBooleanArray.size(); i++) {
            entriesList.add(sparseBooleanArray.keyAt(i) + "-" + sparseBooleanArray.valueAt(i));
        }
    }

    @Override
    public String toString() {
        return "TestAdvConfigure{"
                + "mEnable=" + enable
                + ", mUseTestId=" + false
                + ", mAdLimitLevel='" + null + '\''
                + ", mAdLoadIntervalTime=" + adLoadIntervalTime
                + ", mMuted=" + muted
                + ", mAppOpenAdTime=" + appOpenAdTime
                + ", mClassifyEnable=" + mClassifyEnable
                + ", mClassifyFirstEnable=" + mClassifyFirstEnable
                + ", mClassifyMaxCount=" + mClassifyMaxCount
                + ", mHasAppOpenAdCallBack=" + false
                + ", mHasGiftRestartDialogCallBack=" + false
                + '}';
    }
}
