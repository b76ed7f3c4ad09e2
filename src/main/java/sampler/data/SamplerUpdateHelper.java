/*
 * Decides whether sampler data should be refreshed. compare orders two SamplerVersion codes, and
 * the interval methods use a last-success timestamp kept in the SamplerManager preference store.
 */
package sampler.data;

import android.content.SharedPreferences;

import app.base.StringUtils;

import sampler.player.SamplerManager;

public class SamplerUpdateHelper {
    /**
     * Positive when oldVersion (the first argument) is newer and negative when it is older. A null
     * code counts as oldest.
     */
    public int compare(Object oldVersion, Object newVersion) {
        int result = 0;
        SamplerVersion oldTestVersion = (SamplerVersion) oldVersion;
        SamplerVersion newTestVersion = (SamplerVersion) newVersion;
        String oldV = oldTestVersion.versionCode;
        String newV = newTestVersion.versionCode;
        if (oldV == null) {
            if (newV != null) {
                result = -1;
            }
        } else if (newV == null) {
            result = 1;
        } else {
            // When both codes yield numbers, the parts are compared pairwise and the raw
            // difference is returned, so the result is not limited to ±1. For example, [1,2]
            // against [1,10] gives -8, and [1,2] against [1,2,0] gives -1 because the longer code
            // counts as newer.
            int[] ver1 = StringUtils.parseIntArray(oldV);
            int[] ver2 = StringUtils.parseIntArray(newV);
            int length1 = ver1 == null ? 0 : ver1.length;
            int length2 = ver2 == null ? 0 : ver2.length;
            int len = Math.min(length1, length2);
            if (len > 0) {
                for (int i = 0; i < len; i++) {
                    int r = ver1[i] - ver2[i];
                    if (r != 0) {
                        return r;
                    }
                }
                return length1 - length2;
            } else {
                // If either code yields no numbers, plain String ordering decides instead.
                result = oldV.compareTo(newV);
            }
        }
        return result;
    }

    public boolean isIntervalExpired(final Object version) {
        SamplerVersion cVersion = (SamplerVersion) version;
        SharedPreferences preference = SamplerManager.getInstance().preferences.resolvePreferences();
        long interval = 0;
        if (preference != null) {
            interval = preference.getLong("key_last_succeed_time", 0L);
        }
        // With no stored time, or no preference store, the start time is 0 and any ordinary
        // intervalTime counts as expired; an elapsed time exactly equal to intervalTime does not.
        return System.currentTimeMillis() - interval > cVersion.intervalTime;
    }

    public void saveLastSucceedTime(long time) {
        SharedPreferences preference = SamplerManager.getInstance().preferences.resolvePreferences();
        if (preference != null) {
            // apply() writes in the background; when there is no preference store, the time is not
            // saved.
            preference.edit().
                    putLong("key_last_succeed_time", time).
                    apply();
        }
    }
}
