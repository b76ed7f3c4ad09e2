package com.prisario.music.activity;

import a3.StringUtils;

import com.prisario.mix.data.AudioItemSet;

import java.util.ArrayList;

import s5.AudioLibrary;

/**
 * Runs on a background executor, then hands the folder list to the activity's UI thread.
 */
public final class ScanTask implements Runnable {

    public final ScanSettingActivity activity;

    public ScanTask(ScanSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AudioLibrary instance = AudioLibrary.getInstance();
        ArrayList<AudioItemSet> indexList = instance.getFolderSets();
        String str;
        for (AudioItemSet set : indexList) {
            str = set.path;
            // 目录路径统一以 "/" 结尾
            if (str != null && !str.endsWith("/")) {
                set.path = StringUtils.concat(new StringBuilder(), set.path, "/");
            }
        }
        activity.runOnUiThread(new ScanResultRunnable(this, indexList));
    }
}
