/*
 * Collects BPM estimates into buckets mThreshold wide and reports the average of the fullest
 * bucket, a vote that outweighs stray estimates. isAllowed tells callers when maxCount values have
 * been added; addBpm itself keeps accepting more.
 */
package com.prisario.audio;

import android.util.SparseArray;

public class BPMStatistics {

    private final SparseArray<BpmCounter> mCache;
    private final int mThreshold;

    private int mTotalCount;
    private final int mMaxBpmCount;

    public BPMStatistics(int threshold, int maxCount) {
        this.mThreshold = threshold;
        this.mMaxBpmCount = maxCount;
        this.mCache = new SparseArray<>();
    }

    /**
     * E.g. with threshold 5, 123.4 / 5 = 24.68 rounds to 25, so the value counts in bucket 125
     * with anything from 122.5 up to but not including 127.5.
     */
    public void addBpm(float bpm) {
        // Group bpm values into buckets of mThreshold width
        int key = Math.round(bpm / mThreshold) * mThreshold;

        BpmCounter counter = mCache.get(key);
        if (counter == null) {
            counter = new BpmCounter();
            mCache.put(key, counter);
        }

        counter.add(bpm);

        mTotalCount++;
    }

    /**
     * Returns 0 with no data; otherwise the average of the bucket holding the most values. The
     * lowest key wins unless a later bucket has strictly more values.
     */
    public float getMostFrequentlyBpm() {
        int itemCount = mCache.size();
        if (itemCount == 0) {
            return 0;
        }

        BpmCounter counter = mCache.valueAt(0);
        for (int i = 1; i < itemCount; i++) {
            BpmCounter tempCounter = mCache.valueAt(i);
            if (counter.mCount < tempCounter.mCount) {
                counter = tempCounter;
            } else if (counter.mCount == tempCounter.mCount) {
                counter.mTotalBpm = Math.max(counter.mTotalBpm, tempCounter.mTotalBpm);
            }
        }

        return counter.getAverageBpm();
    }

    public boolean isAllowed() {
        return mTotalCount < mMaxBpmCount;
    }

    public final class BpmCounter {
        private int mCount;
        private float mTotalBpm;

        public void add(float bpm) {
            this.mTotalBpm += bpm;
            this.mCount++;
        }

        public float getAverageBpm() {
            if (mCount == 0) {
                return 0;
            }
            return mTotalBpm / mCount;
        }
    }


}
