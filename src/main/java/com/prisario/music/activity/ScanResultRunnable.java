/*
 * Runs on the UI thread to replace the scan screen's audio set list with freshly grouped results
 * and refresh its adapter. A null result list leaves the old data and rows untouched.
 */
package com.prisario.music.activity;

import java.util.ArrayList;
import java.util.List;

public final class ScanResultRunnable implements Runnable {

    public final List results;
    public final ScanTask task;

    public ScanResultRunnable(ScanTask task, ArrayList results) {
        this.task = task;
        this.results = results;
    }

    @Override
    public void run() {
        if (results != null) {
            ScanTask scanTask = task;
            scanTask.activity.audioSets.clear();
            scanTask.activity.audioSets.addAll(results);
            scanTask.activity.adapter.notifyDataSetChanged();
        }
    }
}
