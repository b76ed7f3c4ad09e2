/*
 * Plays the device's audio MediaStore for Robolectric tests, backed by an in-memory SQLite
 * database that the app reaches through the content resolver. install resets process-wide app
 * state, mounts external storage and registers the provider. addSong then writes a WAV tone to
 * disk and inserts a matching audio row. The static helpers drive the app afterwards: layout and
 * row reach bound list rows, pick taps popup entries, and idleUntil and waitFor advance the main
 * looper and fake clock only while working finds no background activity. songs and lastId are
 * static and outlive each store, so every test that adds songs must call deleteSongs.
 */
package app.audio.library;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.audio.scan3.MediaScanner;
import app.core.mix.library.MusicLibrary;
import app.media.TaskExecutor;
import app.popup.BasePopup;
import app.privacy.AndroidUtils;
import app.util.AppUtils;
import app.popup.ListItem;
import app.popup.PopupListBase;
import d.f.b.thread.AppConfig;
import music.mixer.audio.effect.dj.mixer.R;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stands in for the device's MediaStore (authority "media") with one audio table, and writes
 * real WAV files for its rows.
 */
public class TestMediaStore extends ContentProvider {

    /** Like the device's, ids are never reused, not even by the next test's store. */
    private static long lastId;
    /**
     * Made by onCreate and owned by one provider instance, so rows never pass from one install to
     * the next, while lastId does.
     */
    private SQLiteDatabase db;

    public static TestMediaStore install() {
        // The resets run before the provider is created, so the app meets the new store with none
        // of the last test's cached state.
        freshProcess();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
    }

    /**
     * Static state a new app process starts without: the click debounce, the cached volumes, the
     * library screens' saved page stacks, the preference stores (still on the last test's files),
     * the ringtone scanner and the ringtone screens listening for its lists, a DJ-library scan whose
     * follow-up went with the last test's looper, the library's songs, and the share provider's
     * roots (FileProvider keeps them per authority, taken from the last test's external storage,
     * and has no public way to forget them). The last test's work on other threads ends first (for
     * up to a minute), as a process that ends takes its threads with it.
     */
    public static void freshProcess() {
        // Waiting is capped at one real minute. If pause reports an interrupt the wait also ends,
        // and the resets below then run even though work may still be under way.
        long end = System.nanoTime() + TimeUnit.MINUTES.toNanos(1);
        while (working() && System.nanoTime() < end && pause()) {
            // the work goes on
        }
        AndroidUtils.lastClickTime = 0;
        // The scanner may not exist yet. Its scan state goes back to 0, the value
        // RecordHost.idleLibrary treats as idle.
        if (MusicLibrary.getInstance().scanner != null) {
            MusicLibrary.getInstance().scanner.scanState.set(0);
        }
        MusicLibrary.getInstance().audioItems.clear();
        AppUtils.storagePaths = null;
        app.ui.sidepanel.RequestCodes.pendingCalls.clear();
        app.prefs.MmkvPreferences.initialized = false;
        app.misc.RecordPreferences.instance = null;
        util.MainPrefs.instance = null;
        MediaScanner.instance = null;
        app.ringtone.player.AudioList.getInstance().activities.clear();
        try {
            // sCache is private and static, so it is reached by reflection. The map is cleared
            // under its own monitor, so a thread holding that monitor never sees it half emptied.
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            synchronized (cache.get(null)) {
                ((java.util.Map<?, ?>) cache.get(null)).clear();
            }
        } catch (ReflectiveOperationException e) {
            // A missing field fails the test here rather than leaving the last test's share roots
            // in place.
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        // The audio columns are those this store's rows and the tests use. The is_* flags default
        // so that a row added without them counts as music and nothing else.
        db.execSQL("create table audio (_id integer primary key autoincrement, title text, album text,"
                + " album_id integer, artist text, _data text, duration integer, date_modified integer,"
                + " _size integer, is_ringtone integer default 0, is_notification integer default 0,"
                + " is_alarm integer default 0, is_music integer default 1)");
        // The genres table is never filled, so genre queries find no rows.
        db.execSQL("create table genres (_id integer primary key autoincrement, name text)");
        return true;
    }

    /** Writes a mono 16-bit 8 kHz WAV holding a tone of the given frame count and amplitude. */
    public static void writeTone(File f, int frames, int amplitude) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(f))) {
            out.writeBytes("RIFF");
            // The RIFF size counts the 36 header bytes after this field plus the data, so 16000
            // frames give 36 + 32000 = 32036.
            out.writeInt(Integer.reverseBytes(36 + frames * 2));
            out.writeBytes("WAVEfmt ");
            // The fmt chunk: 16 bytes long, PCM (1), one channel, 8000 Hz, 16000 bytes per second
            // (8000 × 2), 2-byte blocks, 16 bits per sample.
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(8000));
            out.writeInt(Integer.reverseBytes(16000));
            out.writeShort(Short.reverseBytes((short) 2));
            out.writeShort(Short.reverseBytes((short) 16));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(frames * 2));
            for (int i = 0; i < frames; i++) {
                // Each sample is sin(0.3·i) scaled by the amplitude. reverseBytes is needed
                // because DataOutputStream writes big-endian while WAV is little-endian.
                out.writeShort(Short.reverseBytes((short) (Math.sin(i * 0.3) * amplitude)));
            }
        }
    }

    /** Writes into the primary storage's Music folder a mono 16-bit 8 kHz tone of the given length and lists it. */
    public File addSong(String title, String artist, String album, int seconds) throws IOException {
        return addSong(new File(Environment.getExternalStorageDirectory(), "Music/songs"), title, artist, album, seconds);
    }

    /** As addSong, in the given folder. */
    public File addSong(File dir, String title, String artist, String album, int seconds) throws IOException {
        dir.mkdirs();
        File f = new File(dir, title + ".wav");
        // Takes 8000 frames per second, so a 2-second song has 16000 frames and a 44 + 32000 =
        // 32044-byte file.
        writeTone(f, 8000 * seconds, 8000);
        ContentValues v = new ContentValues();
        // Taking the larger of the last id handed out and the table's max keeps ids rising across
        // stores. If the previous test's store reached 5 and this one is empty, the next row gets
        // 6.
        lastId = Math.max(lastId, DatabaseUtils.longForQuery(db, "select ifnull(max(_id), 0) from audio", null)) + 1;
        v.put("_id", lastId);
        v.put("title", title);
        v.put("artist", artist);
        v.put("album", album);
        // Folds the album's hash into 0..999, so equal album names share an id.
        v.put("album_id", Math.abs(album.hashCode() % 1000));
        v.put("_data", f.getAbsolutePath());
        v.put("duration", seconds * 1000);
        // lastModified is in milliseconds and date_modified is kept in seconds.
        v.put("date_modified", f.lastModified() / 1000);
        v.put("_size", f.length());
        db.insert("audio", null, v);
        // Recorded for deleteSongs and libraryHoldsTheSongs.
        songs.add(f);
        return f;
    }

    private String table(Uri uri) {
        // Any URI whose path mentions genres maps to the genres table, and every other URI falls
        // to audio.
        return uri.getPath().contains("genres") ? "genres" : "audio";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        // Genre member lookups get a null cursor rather than an empty one.
        if (uri.getPath().contains("members")) {
            return null;
        }
        // Selection, arguments and sort go straight to SQLite, so the caller's clauses must name
        // this table's columns.
        return db.query(table(uri), projection, selection, args, null, null, sort);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The new row id is appended to the request URI. A failed insert returns -1 from SQLite,
        // and that -1 ends up in the URI.
        return Uri.withAppendedPath(uri, String.valueOf(db.insert(table(uri), null, values)));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, selection, args);
    }

    /**
     * Kept across provider instances and emptied only by deleteSongs.
     */
    private static final java.util.List<File> songs = new java.util.ArrayList<>();

    /** Deletes the songs written so far, as a user who removes them from the device. */
    public static void deleteSongs() {
        for (File f : songs) {
            f.delete();
        }
        songs.clear();
    }

    /** True once the DJ library lists exactly the songs written since the last deleteSongs. */
    public static boolean libraryHoldsTheSongs() {
        java.util.List<com.prisario.mix.data.AudioItem> items = MusicLibrary.getInstance().audioItems;
        // Requires equal counts and that every listed path is one of the written songs.
        if (items.size() != songs.size()) {
            return false;
        }
        for (com.prisario.mix.data.AudioItem item : items) {
            if (!songs.contains(new File(item.path))) {
                return false;
            }
        }
        return true;
    }

    /** Lays the view out on a 480x800 screen, so lists bind their rows. */
    public static void layout(View view) {
        // EXACTLY sizes force the list to fill 480×800, so it binds as many rows as that height
        // holds.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    /** The bound row of the list that shows the title, or null. */
    public static View row(RecyclerView list, String title) {
        // Only rows bound within the 800 px are searched, so a title further down returns null.
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.music_item_title);
            if (t != null && title.contentEquals(t.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps the entry with the title in the popup list shown last. */
    public static PopupListBase pick(int titleRes) {
        // The last entry of BasePopup.instances is taken as the popup on screen.
        PopupListBase popup = (PopupListBase) BasePopup.instances.get(BasePopup.instances.size() - 1);
        for (int i = 0; i < popup.items.size(); i++) {
            if (((ListItem) popup.items.get(i)).titleRes == titleRes) {
                popup.listView.performItemClick(null, i, i);
                // 700 ms of main-looper time lets work the tap posted with up to that delay run
                // before the popup is returned.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
                return popup;
            }
        }
        throw new AssertionError("no entry " + titleRes);
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Runs the app until the condition holds: its main looper and, in 50 ms steps, its clock, for at
     * most ten seconds of app time. The clock moves only while the app has no work under way on
     * another thread, so app time never runs ahead of that work however slow the machine is; that
     * work may take up to a minute of real time.
     */
    public static void idleUntil(BooleanSupplier done) {
        runUntil(done, false);
        // runUntil may return the moment the condition holds. This final idle runs what is already
        // posted before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * As idleUntil, but reads the condition only once the app's other threads are at rest and what
     * they posted has run, and fails unless it holds.
     */
    public static void waitFor(BooleanSupplier done) {
        if (!runUntil(done, true)) {
            throw new AssertionError("not reached in ten seconds of app time, or the app still worked after a minute");
        }
    }

    private static boolean runUntil(BooleanSupplier done, boolean atRest) {
        long deadline = System.nanoTime() + TimeUnit.MINUTES.toNanos(1);
        for (int steps = 0; System.nanoTime() < deadline; ) {
            // work that has ended posted its results before: they run here
            boolean ended = !working();
            shadowOf(Looper.getMainLooper()).idle();
            boolean resting = ended && !working();
            // waitFor reads the condition only at rest, while idleUntil takes it as soon as it
            // holds.
            if ((resting || !atRest) && done.getAsBoolean()) {
                return true;
            } else if (!resting) {
                // While other threads work, app time stands still and only real time passes, in 2
                // ms sleeps.
                if (!pause()) {
                    break;
                }
            } else if (steps++ == 200) {
                return false;
            } else {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
        }
        // Reached when the real-time minute is over or the test is interrupted. The condition gets
        // one last read whatever atRest asked.
        return done.getAsBoolean();
    }

    /** Lets the other threads work for a moment of real time; false if the test is interrupted. */
    private static boolean pause() {
        try {
            Thread.sleep(2);
            return true;
        } catch (InterruptedException e) {
            return false;
        }
    }

    /**
     * True while the app has work under way off the main thread: a task of its executors, a due
     * message of a background looper, or one of its own threads (startup, gift loading).
     */
    private static boolean working() {
        // TaskExecutor may not exist yet, and then it adds no pool.
        Executor tasks = TaskExecutor.instance == null ? null : TaskExecutor.instance.executor;
        for (Executor pool : new Executor[]{AppConfig.quickPool, AppConfig.ioPool, AppConfig.netPool,
                AppConfig.netImagePool, AppConfig.singleExecutor, tasks}) {
            // Only ThreadPoolExecutor pools are inspected. A pool busy on a task or holding a
            // queued one counts as work.
            if (pool instanceof ThreadPoolExecutor && (((ThreadPoolExecutor) pool).getActiveCount() > 0
                    || !((ThreadPoolExecutor) pool).getQueue().isEmpty())) {
                return true;
            }
        }
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // A background looper with a due message counts, unless its thread has died.
            if (looper != Looper.getMainLooper() && looper.getThread().isAlive() && !shadowOf(looper).isIdle()) {
                return true;
            }
        }
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Only threads of a Thread subclass under the app. package count, so ordinary pool or
            // library threads are not matched here.
            if (thread.getClass().getName().startsWith("app.") && thread.isAlive()) {
                return true;
            }
        }
        return false;
    }
}
