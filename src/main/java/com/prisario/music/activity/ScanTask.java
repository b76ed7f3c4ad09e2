/*
 * Groups the music library's audio items with ArtistSorter on a worker thread and appends a
 * trailing "/" to each non-null group path. It then hands the list to ScanResultRunnable on the
 * activity's UI thread.
 */
package com.prisario.music.activity;

import com.prisario.mix.data.AudioItemSet;

import java.util.ArrayList;

import app.core.mix.library.MusicLibrary;
import audio.group.ArtistSorter;

public final class ScanTask implements Runnable {

    public final ScanSettingActivity activity;

    public ScanTask(ScanSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Copies the grouped result into a new ArrayList, the type ScanResultRunnable's
        // constructor takes.
        ArrayList<AudioItemSet> indexList = new ArrayList<>(new ArtistSorter().group(MusicLibrary.getInstance().audioItems));
        String str;
        for (AudioItemSet set : indexList) {
            str = set.path;
            // 目录路径统一以 "/" 结尾
            if (str != null && !str.endsWith("/")) {
                set.path = set.path + "/";
            }
        }
        activity.runOnUiThread(new ScanResultRunnable(this, indexList));
    }
}
