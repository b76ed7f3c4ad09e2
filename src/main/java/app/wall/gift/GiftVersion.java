/*
 * Plain holder for a gift version's timing and dialog settings plus a list of ClassifyInterval
 * entries. The constructor sets maxCount to 40000, dialogLimit to 3 and dialogIndex to -1.
 * interval, subInterval and version stay zero or null until assigned, and toString leaves out
 * dialogLimit, dialogIndex and maxCount.
 */
package app.wall.gift;

import ad.request.state.ClassifyInterval;

import java.util.ArrayList;
import java.util.List;

public class GiftVersion {
    public long interval;
    public long subInterval;
    public int dialogShowStyle = 0;
    public int dialogLimit;
    public int dialogIndex;
    public int maxCount;
    public String version;
    public final List<ClassifyInterval> classifyIntervalList;

    public GiftVersion() {
        this.maxCount = 40000;
        this.dialogLimit = 3;
        this.dialogIndex = -1;
        classifyIntervalList = new ArrayList<>();
    }

    @Override
    public String toString() {
        return "GiftVersion{" +
                "version='" + version + '\'' +
                ", interval=" + interval +
                ", subInterval=" + subInterval +
                ", giftDialogShowStyle=" + dialogShowStyle +
                ", mClassifyIntervalList=" + classifyIntervalList +
                '}';
    }
}
