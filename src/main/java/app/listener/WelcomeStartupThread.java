/*
 * Startup work off the UI thread: prunes old temporary transcode files, starts a media scan, then
 * signals the welcome handler so that at least 1.5 seconds pass from the start of this work.
 */
package app.listener;

import android.content.SharedPreferences;
import android.os.SystemClock;

import com.prisario.mix.activity.WelcomeActivity;

import app.privacy.AndroidUtils;
import util.MainPrefs;
import app.audio.scan3.MediaScanner;
import app.base.FileUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Date;

public class WelcomeStartupThread extends Thread {
    public final WelcomeActivity welcomeActivity;

    public WelcomeStartupThread(WelcomeActivity activity) {
        this.welcomeActivity = activity;
    }

    @Override
    public void run() {
        long now = SystemClock.elapsedRealtime();
        try {
            String metaDir = AndroidUtils.getTempDirectory() + "Transcode" + "/";
            File tempTranscodeDir = new File(metaDir);
            File[] files = tempTranscodeDir.listFiles();
            Date curDate = new Date();
            long curTime = curDate.getTime();
            if (files != null) {
                // Drop transcoded files older than five days
                for (File f : files) {
                    // 432000000 ms is 5 × 24 × 3600 × 1000; each entry is judged by its own
                    // modification time and deleted recursively.
                    if (curTime - f.lastModified() > 432000000L) {
                        FileUtils.deleteRecursively(f);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        SharedPreferences preferences = MainPrefs.getInstance().resolvePreferences();
        boolean scanned;
        // Without preferences this counts as a first start; a first start runs a full scan and
        // clears the flag, while later starts only schedule a scan.
        if (preferences == null) {
            scanned = true;
        } else {
            scanned = preferences.getBoolean("preference_first_start", true);
        }
        if (scanned) {
            MediaScanner.getInstance().handler.scanMedia(true);
            MainPrefs.getInstance().putBoolean2("preference_first_start", false);
        }
        if (!scanned) {
            MediaScanner.getInstance().scheduleScan();
        }
        // Example: 400 ms of work leaves a 1100 ms delay; 2000 ms of work gives a negative value,
        // clamped to 0, so the message is sent at once.
        long left = 1500L - (SystemClock.elapsedRealtime() - now);
        left = Math.max(0L, left);
        // The message carries only a weak reference, so a waiting message does not keep the
        // activity from being collected.
        welcomeActivity.handler.sendMessageDelayed(welcomeActivity.handler.obtainMessage(0, new WeakReference<>(welcomeActivity)), left);
    }
}
