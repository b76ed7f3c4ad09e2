/*
 * Scans the MediaStore audio table on a background executor, merges the rows with the tracks
 * already in MusicLibrary, and hands the merged list to the callback on the main thread. A
 * ContentObserver starts scans, and scanState keeps onChange from starting a second scan while one
 * runs; it also records changes that arrive mid-scan so the delayed RescanRunnable repeats the
 * scan. ScanResultPost sets throttled after the first delivery. From then on, each new scan checks
 * every new path for existence instead of stopping those checks after 10 seconds.
 */
package app.audio.scan2;

import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Build;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.prisario.mix.data.AudioItem;

import app.privacy.AndroidUtils;
import app.base.AppContext;
import app.base.FileUtils;
import app.base.Filter;
import app.base.Logger;
import app.base.MainHandler;
import app.config.DefaultNames;
import app.core.mix.library.MusicLibrary;
import app.util.AppUtils;
import d.f.b.thread.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * MediaStore-based audio scanner.
 *
 *   AudioScanner (outer)
 *     ├── mediaObserver (ContentObserver) — detects MediaStore changes
 *     ├── scanState (AtomicInteger) — 0=idle, 1=scanning, 2=changed again while scanning
 *     ├── throttled — set once the first scan result has been delivered
 *     ├── ScanPathFilter (inner) — checks that scanned files exist
 *     └── ScanTask (inner) — MediaStore query + callback
 */
public class AudioScanner extends ScanCallbackBase {

    /**
     * Shared between the observer's thread and RescanRunnable, which runs on the main thread.
     */
    public final AtomicInteger scanState;
    /**
     * Set to true on the main thread when a result is delivered, and read by each new ScanTask as
     * alwaysCheck; nothing here sets it back to false.
     */
    public boolean throttled;
    public boolean active;
    /**
     * Created with no Handler, so onChange runs on whichever thread delivers the notification, not
     * on the main thread.
     */
    public final ContentObserver mediaObserver;

    public AudioScanner(Filter<List<AudioItem>> callback) {
        super(callback);
        this.scanState = new AtomicInteger(0);
        this.mediaObserver = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                // Self-caused changes are ignored. From idle (0), a scan starts in state 1. During
                // a scan (1), the state only moves to 2 so RescanRunnable repeats the scan. In
                // state 2, further changes are absorbed because one rescan already covers them.
                if (!selfChange) {
                    int state = scanState.get();
                    if (state == 0) {
                        scanState.set(1);
                        AppConfig.getIoExecutor().execute(new ScanTask());
                    } else if (state == 1) {
                        scanState.set(2);
                    }
                }
            }
        };
    }

    // Checks file existence; unless alwaysCheck is set, stops checking
    // (accepts every path) once 10 seconds have passed.
    public final class ScanPathFilter {
        public final boolean alwaysCheck;
        /**
         * Set on the first check made more than 10 seconds after startTime; RescanRunnable reads
         * it to schedule a full rescan.
         */
        public boolean limitReached;
        public long startTime;

        public ScanPathFilter(boolean alwaysCheck, long windowMs) {
            // windowMs is unused
            this.alwaysCheck = alwaysCheck;
            this.startTime = SystemClock.elapsedRealtime();
        }

        /**
         * Example: with alwaysCheck false and startTime at 1000 ms, a call at 12000 ms still
         * checks the file but sets limitReached, and later calls return true without touching
         * storage.
         */
        public boolean accept(String path) {
            if (alwaysCheck) {
                return FileUtils.exists(path);
            }
            if (limitReached) {
                return true;
            }
            if (startTime == 0) {
                startTime = SystemClock.elapsedRealtime();
                return FileUtils.exists(path);
            }
            if (SystemClock.elapsedRealtime() - startTime > 10000L) {
                limitReached = true;
                return FileUtils.exists(path);
            }
            return FileUtils.exists(path);
        }
    }

    /**
     * A new instance is made for each scan, so each pass gets its own filter and result list.
     */
    public final class ScanTask implements Runnable {

        public ScanTask() {
        }

        // Gives RescanRunnable and ScanResultPost access to the enclosing scanner
        AudioScanner getScanner() {
            return AudioScanner.this;
        }

        @Override
        public void run() {
            // Measured here so the rescan delay below counts the whole scan time.
            long startTime = SystemClock.elapsedRealtime();
            ArrayList<AudioItem> result = new ArrayList<>();
            // The first scan (throttled false) stops checking files after 10 seconds; later scans
            // check every new path.
            ScanPathFilter filter = new ScanPathFilter(
                    AudioScanner.this.throttled, 10000L);

            // The getX(n) calls below index this array by position, e.g. 5 is _data, 6 is duration
            // and 8 is _size, so the order must not change.
            String[] projection = new String[]{
                "_id", "title", "album", "album_id", "artist", "_data", "duration", "date_modified", "_size"
            };
            Cursor cursor = null;

            try {
                // Only rows with a positive _size come back, and no sort order is requested.
                cursor = AppContext.getInstance().application.getContentResolver()
                        .query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                projection, "_size>0", null, null);

                String musicDir = AppUtils.getMusicDirectory();

                // Files in the app's own folders skip the size/duration limits
                HashSet<String> djPathsSet = new HashSet<>(DefaultNames.tabNames.length * 2);

                // Adds each tab's folder path and, where pathMap has one, its alternate path, so
                // files under either spelling are exempt.
                for (int i = 0; i < DefaultNames.tabNames.length; i++) {
                    String djPath = AppUtils.getDjMusicPath(DefaultNames.tabNames[i]);
                    djPathsSet.add(djPath);
                    if (!DefaultNames.pathMap.isEmpty()) {
                        String alt = DefaultNames.pathMap.get(djPath);
                        if (alt != null) {
                            djPathsSet.add(alt);
                        }
                    }
                }

                List<AudioItem> existingItems = MusicLibrary.getInstance().audioItems;
                HashMap<String, AudioItem> itemMap = new HashMap<>();

                // Library items whose files still exist are keyed by lower-cased path, so
                // MediaStore rows match them regardless of case; of two items that differ only in
                // case, the later one is kept.
                for (AudioItem item : existingItems) {
                    if (FileUtils.exists(item.path)) {
                        itemMap.put(item.path.toLowerCase(), item);
                    }
                }

                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        String path = cursor.getString(5);
                        // In a do-while, continue jumps to the moveToNext() condition, so a row
                        // without a path is skipped, not retried.
                        if (path == null) continue;

                        // On API 30 and later, the path is rewritten against the music directory
                        // before the lookup.
                        if (Build.VERSION.SDK_INT >= 30) {
                            path = AppUtils.normalizePrefix(musicDir, path);
                        }

                        // Removing each match leaves in itemMap only the library items MediaStore
                        // did not return; those are appended after the loop.
                        AudioItem existing = itemMap.remove(path.toLowerCase());
                        if (existing != null) {
                            result.add(existing);
                        } else {
                            boolean inDjFolder = false;
                            for (String dp : djPathsSet) {
                                if (path.startsWith(dp)) {
                                    inDjFolder = true;
                                    break;
                                }
                            }

                            int duration = cursor.getInt(6);
                            long fileSize = cursor.getLong(8);

                            // Files outside the app folders need at least 51200 bytes and a
                            // duration of 5000 ms. For example, a 40000-byte clip is dropped,
                            // while the same clip under a tab folder is kept.
                            if (inDjFolder || (fileSize >= 51200 && duration >= 5000)) {
                                if (filter.accept(path)) {
                                    String title = null;
                                    // Files in the app's folders always take their title from the
                                    // file name.
                                    if (!inDjFolder) {
                                        title = cursor.getString(1);
                                    }
                                    if (TextUtils.isEmpty(title)) {
                                        title = FileUtils.getFileNameWithoutExtension(path);
                                    }

                                    String album = cursor.getString(2);
                                    if (TextUtils.isEmpty(album)) album = "Unknown";

                                    String artist = cursor.getString(4);
                                    if (TextUtils.isEmpty(artist)) artist = "Unknown";

                                    // Normalize date_modified to full ms precision
                                    long dateModified = cursor.getLong(7);
                                    // Example: 1600000000 (seconds) has magnitude 9, so pad is 3
                                    // and the value becomes 1600000000000; a 13-digit millisecond
                                    // value has magnitude 12 and is left unchanged.
                                    if (dateModified > 0) {
                                        int magnitude = (int) Math.log10(dateModified);
                                        int pad = 12 - magnitude;
                                        if (pad > 0) {
                                            dateModified *= (long) (int) Math.pow(10.0, pad);
                                        }
                                    }

                                    AudioItem audioItem = new AudioItem();
                                    audioItem.id = cursor.getLong(0);
                                    audioItem.title = title;
                                    audioItem.album = album;
                                    audioItem.albumId = cursor.getLong(3);
                                    audioItem.artist = artist;
                                    audioItem.path = path;
                                    audioItem.length = duration;
                                    audioItem.dateModified = dateModified;
                                    audioItem.folder = FileUtils.getParentPath(path);

                                    result.add(audioItem);
                                }
                            }
                        }
                    } while (cursor.moveToNext());
                }

                // Keeps library tracks whose files exist even when MediaStore did not list them.
                if (!itemMap.isEmpty()) {
                    result.addAll(itemMap.values());
                }
            } catch (Exception e) {
                // Any failure is logged and the items gathered so far are still delivered;
                // leftover library items are added only if the loop finished.
                Logger.logException(getClass().getSimpleName(), e);
            } finally {
                AndroidUtils.closeQuietly(cursor);
            }

            // The result is queued first. The rescan check follows 6000 ms after the scan started,
            // or at once if the scan took longer; e.g. a 1500 ms scan gives a 4500 ms delay.
            MainHandler.getInstance().handler.post(new ScanResultPost(this, result));
            long elapsed = SystemClock.elapsedRealtime() - startTime;
            MainHandler.getInstance().handler.postDelayed(
                    new RescanRunnable(this, filter), Math.max(0L, 6000L - elapsed));
        }
    }
}
