/*
 * Keeps the app's audio table in step with the system MediaStore. Callers use scheduleScan, which
 * queues at most one scan message on a main-thread handler and spaces scans at least six seconds
 * after the previous scheduling. The handler passes the scan to a lazily created single-thread
 * executor, so the work runs off the main thread. scanMedia reads MediaStore audio rows and turns
 * them into Audio objects, then loads every audiotbl row keyed by file path. It splits the
 * difference into deletes, inserts and updates, and asks AudioList to refresh. The handler's
 * lastScanTime is the shared state that throttles scheduling.
 */
package app.audio.scan3;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.SparseArray;

import com.prisario.ringtone.entity.Audio;

import app.privacy.AndroidUtils;
import app.audio.dao.AudioQueryDao;
import app.audio.dao.AudioUpdateDao;
import app.ringtone.player.AudioList;
import app.base.FileUtils;
import app.base.Logger;
import app.base.StringUtils;
import app.base.AppContext;
import app.util.AppUtils;
import app.config.DefaultNames;
import app.audio.dao.BaseDao;
import app.audio.dao.AudioDeleteDao;
import app.audio.dao.AudioInsertDao;
import d.f.b.thread.AppConfig;
import d.f.b.thread.NamedThreadFactory;
import d.f.b.thread.UniqueTaskQueue;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Process-wide scanner, obtained through getInstance, which creates the single instance lazily
 * under a class lock.
 */
public class MediaScanner {

    public static MediaScanner instance;
    public final AudioContentObserver observer = new AudioContentObserver();
    public final ScanHandler handler = new ScanHandler();
    public boolean observing = false;

    /**
     * Checks instance once without the lock and again inside it, so concurrent first callers end
     * up with one object.
     */
    public static MediaScanner getInstance() {
        if (instance==null) {
            synchronized (MediaScanner.class) {
                if (instance==null) instance=new MediaScanner();
            }
        }
        return instance;
    }

    /**
     * Posts a scan unless one is already queued, so repeated calls within the wait collapse into a
     * single scan.
     */
    public void scheduleScan() {
        ScanHandler handler = this.handler;
        if (!handler.hasMessages(1)) {
            // 计算延迟时间
            long now = SystemClock.elapsedRealtime();
            // Waits out the rest of the six-second interval since the last scheduling: if that was
            // 2000 ms ago the delay is 4000 ms; if it was 10000 ms ago the result is -4000, which
            // is clamped to 0 so the scan is posted at once.
            long delay = ScanHandler.SCAN_INTERVAL_MS - (now - handler.lastScanTime);
            if (delay < 0) {
                delay = 0;
            }

            // The time is recorded when the scan is scheduled, not when it runs, so the next call
            // measures its interval from here.
            handler.lastScanTime = now;
            handler.sendEmptyMessageDelayed(ScanHandler.MSG_SCAN, delay);
        }
    }

    // === 扫描Handler ===
    public final class ScanHandler extends Handler implements Runnable {
        private static final long SCAN_INTERVAL_MS = 6000L;
        private static final int MSG_SCAN = 1;
        /**
         * Elapsed-realtime milliseconds of the last scheduling or reset; written by both
         * scheduleScan and scanMedia.
         */
        public long lastScanTime;
        /**
         * Bound to the main looper, so handleMessage runs on the main thread whichever thread
         * posts the message.
         */
        public ScanHandler() { super(Looper.getMainLooper()); }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SCAN) {
                // 懒加载单线程执行器
                if (AppConfig.singleExecutor == null) {
                    // The executor is created once under the AppConfig lock and shared through the
                    // static field; it has one thread, lets it idle for one minute, and queues
                    // work in a UniqueTaskQueue.
                    synchronized (AppConfig.class) {
                        if (AppConfig.singleExecutor == null) {
                            AppConfig.singleExecutor = new ThreadPoolExecutor(1, 1, 1L, TimeUnit.MINUTES,
                                    new UniqueTaskQueue(), new NamedThreadFactory("l-single"));
                        }
                    }
                }
                // Submits this handler itself as the Runnable, so the scan in run happens on the
                // executor thread rather than the main thread.
                AppConfig.singleExecutor.execute(this);
            }
        }

        @Override
        public void run() {
            // 扫描后台线程执行
            scanMedia(false);
        }

        /**
         * Runs a full scan on the calling thread and returns its counts. It returns an empty
         * ScanResult without touching the database when there is no context, when external storage
         * is not mounted, or when the MediaStore read throws.
         */
        public ScanResult scanMedia(boolean needReset) {
            // Drops any queued scan message, since this scan already covers it.
            removeMessages(MSG_SCAN);
            // Setting lastScanTime to now makes the next scheduleScan wait the full six seconds.
            if(needReset){
                lastScanTime = SystemClock.elapsedRealtime();
            }

            Context c = AppContext.getInstance().context;
            if (c==null) return new ScanResult();

            ScanResult r = new ScanResult();
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                return r;
            }

            // 1.获取系统媒体文件
            String scanPrefix = AppUtils.getMusicDirectory();
            String appSpecificPrefix = AppUtils.getAppMusicDirectory();

            String cutDirectoryPath = AndroidUtils.getCutDirectory();
            String mergeDirectoryPath = AndroidUtils.getMergeDirectory();
            String mixDiretoryPath = AndroidUtils.getMixDirectory();

            // When pathMap has entries, the three output directories are looked up in it to get
            // alternative save paths, used further down as a second check for the output type.
            Map<String,String> dirMap = DefaultNames.pathMap;
            String[] savePathArray = null;
            if(!dirMap.isEmpty()) {
                savePathArray = new String[] { dirMap.get(cutDirectoryPath), dirMap.get(mergeDirectoryPath), dirMap.get(mixDiretoryPath)};
            }

            String[] projection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.IS_RINGTONE,
                MediaStore.Audio.Media.IS_NOTIFICATION, MediaStore.Audio.Media.IS_ALARM,
                MediaStore.Audio.Media.IS_MUSIC, MediaStore.Audio.Media.SIZE};

            // 2.获取文件列表
            Cursor cursor = null;
            ArrayList<Audio> filteredList = null;
            try {
                filteredList = new ArrayList<>();
                // Rows with zero size are excluded by the query itself.
                String selection = MediaStore.Audio.Media.SIZE+" > 0";
                cursor = c.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, null, null);
                if (cursor!=null) {
                    while (cursor.moveToNext()) {
                        int duration = cursor.getInt(3);
                        // Skips a row only when both tests hold: a 50 ms, 2000-byte row is
                        // dropped, while a 50 ms, 5000-byte row or a 200 ms, 2000-byte row is
                        // kept.
                        if (duration<100 && cursor.getLong(11)<3*1000) continue;
                        String filePath = cursor.getString(2);
                        if (filePath == null) continue;
                        // On Android 11 and later the path is passed through normalizePrefix with
                        // the music directory, so later prefix checks and database keys use that
                        // form.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            filePath = AppUtils.normalizePrefix(scanPrefix, filePath);
                        }
                        File file = new File(filePath);
                        // Rows whose file no longer exists on disk are skipped, so stale
                        // MediaStore entries never reach the table.
                        if (!file.exists()) continue;
                        String extension = FileUtils.getFileExtension(file.getAbsolutePath(), false);
                        // Only rows for which isInExcludedList returns true are turned into Audio
                        // objects; the same test later decides which database rows are deleted.
                        if (AndroidUtils.isInExcludedList(extension)) {
                            Audio audio = new Audio();
                            audio.id = cursor.getInt(0);
                            audio.title = cursor.getString(1);
                            audio.data = filePath;
                            audio.size = file.length();
                            audio.duration = duration;
                            audio.spell = AndroidUtils.toPinyinUpperCase(audio.title);
                            audio.extension = extension;
                            audio.folder= file.getParent();
                            audio.artist=cursor.getString(4);
                            audio.album=cursor.getString(5);
                            audio.albumId=cursor.getLong(6);
                            // Files in the app's own music directory take their title from the
                            // file name. The spell above still comes from the MediaStore title.
                            if (filePath.startsWith(appSpecificPrefix)) {
                                audio.title = FileUtils.getFileNameWithoutExtension(filePath);
                            }
                            // The flags are tested in a fixed order, so a file flagged as both
                            // ringtone and music gets type 8; with no flag set, audioType keeps
                            // its Audio default.
                            boolean isRingtone = cursor.getInt(7) == 1;
                            boolean isNotification = cursor.getInt(8) == 1;
                            boolean isAlarm = cursor.getInt(9) == 1;
                            boolean isMusic = cursor.getInt(10) == 1;
                            if (isRingtone) {
                                audio.audioType = 8;
                            } else if (isNotification) {
                                audio.audioType = 4;
                            } else if (isAlarm) {
                                audio.audioType = 2;
                            } else if (isMusic) {
                                audio.audioType = 1;
                            }

                            // Output type comes from the directory prefix: cut 1, merge 2, mix 3,
                            // the Convert folder under the app music directory 6, otherwise 0.
                            int outputType = 0;
                            if (filePath.startsWith(cutDirectoryPath)) {
                                outputType = 1;
                            } else if (filePath.startsWith(mergeDirectoryPath)) {
                                outputType = 2;
                            } else if(filePath.startsWith(mixDiretoryPath)) {
                                outputType = 3;
                            } else if (filePath.startsWith(appSpecificPrefix + "Convert/")) {
                                outputType = 6;
                            }
                            // The pathMap save paths are tried only when no direct prefix matched,
                            // in the same cut, merge, mix order, skipping null entries.
                            if (!dirMap.isEmpty() && outputType==0) {
                                if (savePathArray[0]!=null && filePath.startsWith(savePathArray[0])) {
                                    outputType = 1;
                                } else if (savePathArray[1]!=null && filePath.startsWith(savePathArray[1])) {
                                    outputType = 2;
                                } else if (savePathArray[2]!=null && filePath.startsWith(savePathArray[2])) {
                                    outputType = 3;
                                }
                            }
                            // The output type is kept in the quality field, which the update step
                            // writes to the output_type column.
                            audio.quality = outputType;
                            audio.state = 0;
                            audio.lastModified = file.lastModified();
                            filteredList.add(audio);
                        }
                    }
                }
            } catch (Exception e) {
                // A failure during the MediaStore read discards the partial list, so the method
                // returns before any database change.
                filteredList = null;
                e.printStackTrace();
            } finally {
                AndroidUtils.closeCursor(cursor);
            }
            if (filteredList==null) return r;

            // 3.统计扫描数量
            r.totalCount=filteredList.size();
            // 4.查询数据库中的音频
            Map<String, Audio> dbAudioMap = new HashMap<>();
            BaseDao queryDao = AudioQueryDao.getInstance();
            Cursor dbCursor = null;
            try {
                // Loads every audiotbl row into a map keyed by data path; if two rows share a
                // path, the later one replaces the earlier.
                dbCursor = queryDao.openDatabase().rawQuery("select * from audiotbl", null);
                if (dbCursor != null && dbCursor.getCount() > 0) {
                    while (dbCursor.moveToNext()) {
                        Audio audio = queryDao.toAudio(dbCursor);
                        dbAudioMap.put(audio.data, audio);
                    }
                }
            } catch (Exception e) {
                Logger.logException("BaseDao", e);
            } finally {
                AndroidUtils.closeCursor(dbCursor);
                // Released in finally, so the DAO is freed even when the read fails, leaving the
                // map empty or partial.
                queryDao.release();
            }
            // 5.数据库匹配文件列表
            ArrayList<Audio> deleteList = new ArrayList<>();
            ArrayList<Audio> addList = new ArrayList<>();
            SparseArray<Audio> updateList = new SparseArray<>();
            ArrayList<String> keys = new ArrayList<>(dbAudioMap.keySet());
            for (String dbPath : keys) {
                // Stored rows whose file is gone or whose extension no longer passes
                // isInExcludedList leave the map and are queued for deletion, so they cannot match
                // a scanned file below.
                if(!FileUtils.exists(dbPath) || !AndroidUtils.isInExcludedList(FileUtils.getFileExtension(dbPath, false))) {
                    deleteList.add(dbAudioMap.remove(dbPath));
                }
            }
            for (Audio fileAudio : filteredList) {
                Audio insertAudio = dbAudioMap.get(fileAudio.data);
                // A scanned file with no stored row for its path is new and goes to the insert
                // list.
                if (insertAudio == null) {
                    addList.add(fileAudio);
                } else if ((insertAudio.id != fileAudio.id ||
                        !StringUtils.equalsSafe(insertAudio.extension, fileAudio.extension) ||
                        insertAudio.size != fileAudio.size ||
                        insertAudio.albumId != fileAudio.albumId ||
                        insertAudio.audioType != fileAudio.audioType ||
                        insertAudio.quality != fileAudio.quality ||
                        insertAudio.lastModified != fileAudio.lastModified) && insertAudio.state == 0) {
                    // An update is queued only when a compared field differs and the stored row
                    // has state 0; rows in any other state are left alone. On Android 11 and later
                    // the stored audio type is kept, so MediaStore flags do not change it there.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        fileAudio.audioType = insertAudio.audioType;
                    }
                    // Keyed by the stored row's id, while the values written come from the scanned
                    // Audio.
                    updateList.put(insertAudio.id, fileAudio);
                }
            }
            // Counts are taken before the writes, so they report the planned changes whatever the
            // writes do.
            r.updateCount = updateList.size();
            r.addCount = addList.size();
            r.deleteCount = deleteList.size();
            // 6.删除失效音频
            if (!deleteList.isEmpty()) {
                AudioDeleteDao.getInstance().deleteByIds(deleteList);
            }
            // 7.插入全部
            if (!addList.isEmpty()) {
                AudioInsertDao.getInstance().insertAll(addList);
            }
            // 8.更新音频
            if (updateList.size() > 0) {
                BaseDao updateDao = AudioUpdateDao.getInstance();
                SQLiteDatabase database = null;
                try {
                    database = updateDao.openDatabase();
                    // All updates run in one transaction; if a statement throws,
                    // setTransactionSuccessful is skipped before endTransactionSafely runs.
                    database.beginTransaction();
                    ContentValues values = new ContentValues();
                    String[] whereArgs = new String[1];
                    int size = updateList.size();
                    for (int i = 0; i < size; i++) {
                        Audio audio = updateList.valueAt(i);
                        // The ContentValues and whereArgs objects are reused for every row;
                        // clearing values keeps columns from the previous row from carrying over.
                        values.clear();
                        values.put("_id", audio.id);
                        values.put("extension", audio.extension);
                        values.put("size", audio.size);
                        values.put("album_id", audio.albumId);
                        values.put("audio_type", audio.audioType);
                        values.put("output_type", audio.quality);
                        values.put("date", audio.lastModified);
                        whereArgs[0] = audio.data;
                        // Rows are matched by data path, not id, and _id is set to the MediaStore
                        // id; CONFLICT_IGNORE skips a row whose change would break a constraint
                        // instead of failing the statement.
                        database.updateWithOnConflict("audiotbl", values, "data = ?", whereArgs, SQLiteDatabase.CONFLICT_IGNORE);
                    }
                    database.setTransactionSuccessful();
                } catch (Exception e) {
                    Logger.logException("BaseDao", e);
                } finally {
                    AndroidUtils.endTransactionSafely(database);
                    updateDao.release();
                }
            }
            // 9.通知媒体更新
            if (!deleteList.isEmpty() || !addList.isEmpty() || updateList.size() > 0) {
                AudioList.getInstance().refresh();
            }
            return r;
        }
    }
}
