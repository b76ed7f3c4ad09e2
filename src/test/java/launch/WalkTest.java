/*
 * Runs one user session end to end. It goes from the launcher to home, into the DJ mixer, where
 * both decks are loaded from the library, cross-faded and recorded. The recording is then found
 * under My creation, cut in the ringtone cutter and saved. The clip is published once the system
 * scan is answered, then set as ringtone after the write-settings grant. Home's back finally shows
 * the rate dialog. Media keeps the media store's rows and announces changes. Scanner holds every
 * scan request until the test answers it, which puts the order of row insert and listener callback
 * in the test's hands. Screens are followed through the intents they start and driven by their
 * ActivityControllers, while idle and waitFor move the main looper's time.
 */
package launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mix.activity.ActivityAudioLibrary;
import com.prisario.mix.activity.ActivityAudioLibraryTest;
import com.prisario.mix.activity.ActivityMyRecording;
import com.prisario.mix.activity.HomeActivity;
import com.prisario.mix.activity.MainActivity;
import com.prisario.mix.activity.MyCreationActivity;
import com.prisario.mix.mix.HeadsetPlugController;
import com.prisario.mix.view.CustomSeekBar;
import com.prisario.ringtone.activity.AudioPreviewActivity;
import com.prisario.ringtone.activity.AudioSelectActivity;
import com.prisario.ringtone.activity.AudioTrimActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import ads.rate.RateDialog;
import app.audio.dao.AudioQueryDao;
import app.audio.library.TestMediaStore;
import app.audio.mixer.stream.AudioEngine;
import app.audio.mixer.stream.record.RecordHost;
import app.core.mix.util.TimeFormatter;
import app.ringtone.dialog.SaveClipDialog;
import app.util.AppUtils;
import d.e.j.k.audiofocus.ConnectionChecker;
import music.mixer.audio.effect.dj.mixer.R;

/** A user's walk from the launcher through the mixer, My creation and the cutter to the exit dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WalkTest.Scanner.class)
public class WalkTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The device's media store: an app's row gets its file under the storage root; changes are announced. */
    public static class Media extends TestMediaStore {
        /**
         * Only these columns are kept; known drops every other key from inserted or updated
         * values.
         */
        private static final List<String> COLUMNS = Arrays.asList("title", "album", "album_id", "artist", "_data",
                "duration", "date_modified", "_size", "is_ringtone", "is_notification", "is_alarm", "is_music");

        private static ContentValues known(ContentValues values) {
            ContentValues v = new ContentValues();
            for (String key : values.keySet()) {
                if (COLUMNS.contains(key)) v.putObject(key, values.get(key));
            }
            return v;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            ContentValues v = known(values);
            // A row inserted with relative_path and _display_name gets an _data path under the
            // storage root: "Music/Ringtones" with "cut.mp3" becomes
            // <root>/Music/Ringtones/cut.mp3.
            if (values.containsKey("relative_path")) {
                v.put("_data", new File(Environment.getExternalStorageDirectory(),
                        values.getAsString("relative_path") + "/" + values.getAsString("_display_name")).getPath());
            }
            Uri row = super.insert(uri, v);
            // Observers of the URI hear every insert and update.
            getContext().getContentResolver().notifyChange(uri, null);
            return row;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            ContentValues v = known(values);
            // The update touches only the row whose id ends the URI and ignores the caller's
            // selection. With no known columns left, nothing is written, yet observers are still
            // notified.
            int n = v.size() == 0 ? 0 : super.update(uri, v, "_id=" + ContentUris.parseId(uri), null);
            getContext().getContentResolver().notifyChange(uri, null);
            return n;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens the real file at the row's _data path in the requested mode and creates its
            // folders, so an app writing through the resolver makes a file on disk.
            File file = new File(path(ContentUris.parseId(uri)));
            file.getParentFile().mkdirs();
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }

        String path(long id) {
            try (Cursor c = query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_data"}, "_id=" + id, null, null)) {
                // null when no row has that id.
                return c.moveToFirst() ? c.getString(0) : null;
            }
        }

        int flag(String path, String column) {
            try (Cursor c = query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{column}, "_data=?", new String[]{path}, null)) {
                // The column's int value for the row with that path, e.g. is_ringtone 1 once set;
                // -1 when no row has the path.
                return c.moveToFirst() ? c.getInt(0) : -1;
            }
        }

        /** The system's scan of a file: its row in the media store. */
        Uri scan(File file, int ms) {
            ContentValues v = new ContentValues();
            // The last extension is stripped: Alpha.wav gives Alpha.
            v.put("title", file.getName().replaceFirst("[.][^.]+$", ""));
            v.put("_data", file.getPath());
            v.put("duration", ms);
            v.put("_size", file.length());
            // Gives the shadow MediaPlayer the duration, so the app can play the scanned file.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(ms, 0));
            return insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
        }

        /**
         * The system's answer to a scan the app asked for, in the system's order: the file goes into the
         * media store, then the listener the app handed over hears the row's URI on a thread of the scanner's.
         */
        long answer(String path, int ms) throws InterruptedException {
            Uri uri = scan(new File(path), ms);
            // remove takes the listener out, so a second answer for the same path still inserts a
            // row but calls no one.
            MediaScannerConnection.OnScanCompletedListener listener = Scanner.asked.remove(path);
            if (listener != null) {
                // The listener runs on a thread of its own, off the main thread, and join waits
                // for it before the id is returned.
                Thread scanner = new Thread(() -> listener.onScanCompleted(path, uri));
                scanner.start();
                scanner.join();
            }
            return ContentUris.parseId(uri);
        }
    }

    /** The system's media scanner takes the scans the app asks for (Robolectric's only notes their paths). */
    @Implements(MediaScannerConnection.class)
    public static class Scanner {
        /**
         * Requested paths with their listeners, in request order; a later request for the same
         * path replaces the listener.
         */
        static final Map<String, MediaScannerConnection.OnScanCompletedListener> asked =
                Collections.synchronizedMap(new LinkedHashMap<>());

        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            // Only records the request: no row exists until answer is called for that path.
            for (String path : paths) asked.put(path, callback);
        }
    }

    /**
     * The intent the latest next() found; loadDeck keeps it as the request that the library's
     * result answers.
     */
    private Intent started;

    /**
     * Advances the main looper's clock by ms and runs what falls due.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Idles the main looper until the condition holds, for at most about 10 s. */
    private static void waitFor(String what, BooleanSupplier done) {
        // Each round gives 10 ms of app time and 5 ms of real sleep for the app's threads; the
        // assertion message names what never happened.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            idle(10);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(what, done.getAsBoolean());
    }

    private static void tap(View v) {
        // Spaces taps 700 ms apart in app time and lets 100 ms pass after; the assert fails when
        // the view has no click listener, since performClick then returns false.
        idle(700);
        assertTrue(v.performClick());
        idle(100);
    }

    /** Follows the screen the last one started. */
    private <T extends Activity> ActivityController<T> next(Activity from, Class<T> to) {
        // started is cleared first, so an intent from an earlier screen is never taken for this
        // one; the lambda stores the first intent the shadow gives.
        started = null;
        waitFor(to.getSimpleName(), () -> started != null || (started = shadowOf(from).getNextStartedActivity()) != null);
        System.out.println("Walk: " + to.getSimpleName());
        // Fails when the screen started some other activity first.
        assertEquals(to.getName(), started.getComponent().getClassName());
        // The new screen is built from the started intent itself, so its extras reach it.
        return Robolectric.buildActivity(to, started).setup();
    }

    private <T extends Activity> ActivityController<T> open(ActivityController<?> from, int id, Class<T> to) {
        tap(from.get().findViewById(id));
        // The old screen is paused and stopped, as once it is covered, before the new one is
        // looked for.
        from.pause().stop();
        return next(from.get(), to);
    }

    private static void back(ActivityController<?> screen, ActivityController<?> to) {
        // Back must finish the screen; it is then destroyed, and the screen beneath is restarted
        // and resumed, with 300 ms of app time after each.
        screen.get().onBackPressed();
        idle(300);
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        to.restart().resume();
        idle(300);
    }

    private void loadDeck(ActivityController<MainActivity> main, View opener, String song, int channel) {
        tap(opener);
        ActivityController<ActivityAudioLibrary> library = next(main.get(), ActivityAudioLibrary.class);
        // Saved before later calls to next overwrite started.
        Intent request = started;
        RecyclerView tracks = ActivityAudioLibraryTest.page(library.get(), 1);
        tap(TestMediaStore.row(tracks, song));
        assertTrue(library.get().isFinishing());
        // The activities were built apart, so the library's result code and data are handed to the
        // mixer against the original request.
        shadowOf(main.get()).receiveResult(request, shadowOf(library.get()).getResultCode(), shadowOf(library.get()).getResultIntent());
        library.pause().stop().destroy();
        // A deck counts as loaded once its channel is active and a tempo above 0 was found for the
        // track.
        waitFor(song, () -> AudioEngine.getInstance().getChannel(channel).isActive()
                && AudioEngine.getInstance().getChannel(channel).audioItem.bpm > 0);
    }

    private static View row(RecyclerView list, int titleId, String prefix) {
        // Lays the list out and returns the first row whose title starts with prefix. Rows without
        // that title view are skipped, and null means no match.
        TestMediaStore.layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(titleId);
            if (t != null && t.getText().toString().startsWith(prefix)) return list.getChildAt(i);
        }
        return null;
    }

    /** Fourteen seconds of clicks at the given tempo, 16-bit mono 8 kHz, in the Music folder. */
    private static File clickTrack(String title, int bpm) throws java.io.IOException {
        // 14 s at 8000 Hz is 112000 frames; the click period is rate*60/bpm frames, 4000 at 120
        // bpm and 4800 at 100 bpm.
        int rate = 8000, frames = rate * 14, period = rate * 60 / bpm;
        // 44 header bytes plus 2 per frame; the little-endian buffer writes WAV's byte order
        // without reversing.
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + frames * 2).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + frames * 2).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(frames * 2);
        for (int i = 0; i < frames; i++) {
            int p = i % period;
            // Each period opens with a 400-frame (50 ms) burst whose level falls linearly from
            // 20000 to 0, then silence.
            b.putShort(p < 400 ? (short) (Math.sin(p * 0.6) * 20000 * (400 - p) / 400) : 0);
        }
        File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), title + ".wav");
        f.getParentFile().mkdirs();
        java.nio.file.Files.write(f.toPath(), b.array());
        return f;
    }

    @Test
    public void launcherThroughMixerMyCreationAndCutterToTheExitDialog() throws Exception {
        // Static instances and the rate dialog are reset, so this walk starts as a fresh launch
        // would.
        AudioEngine.instance = null;
        ConnectionChecker.instance = null;
        HeadsetPlugController.instance = null;
        TimeFormatter.timeMode = -1;
        RateDialog.dismissCurrent();
        TestMediaStore.freshProcess();
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_AUDIO", "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.POST_NOTIFICATIONS",
                "android.permission.RECORD_AUDIO");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The storage root is the public Music folder's parent, so the click tracks lie inside it.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getParentFile().toPath());
        RecordHost.feedTone(3000);
        Media media = Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        // Two tempos, 120 and 100 bpm, which the deck checks in loadDeck expect to be detected.
        media.scan(clickTrack("Alpha", 120), 14000);
        media.scan(clickTrack("Beta", 100), 14000);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity welcome = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        ActivityController<HomeActivity> home = next(welcome, HomeActivity.class);

        tap(home.get().findViewById(R.id.card_dj_mixer));
        home.pause().stop();
        // the mixer asks for landscape; the device turns
        RuntimeEnvironment.setQualifiers("w780dp-h360dp-land");
        ActivityController<MainActivity> main = next(home.get(), MainActivity.class);
        idle(500);
        MainActivity mixer = main.get();
        // The left deck is opened from its album view and the right from its add-music button;
        // both reach the library.
        loadDeck(main, mixer.leftTurntable.albumView, "Alpha", 0);
        loadDeck(main, mixer.rightBottomBar.addMusicButton, "Beta", 1);
        tap(mixer.leftBottomBar.playPauseButton);
        assertTrue(mixer.leftDeck.isPlaying());
        tap(mixer.rightBottomBar.playPauseButton);
        assertTrue(mixer.rightDeck.isPlaying());
        CustomSeekBar cross = mixer.leftBottomBar.crossFadeSeekBar;
        // Drawing once into a bitmap of the bar's size, at least 1x1, lays out the thumb, so
        // thumbRect gives the drag's start.
        cross.draw(new Canvas(Bitmap.createBitmap(Math.max(1, cross.getWidth()), Math.max(1, cross.getHeight()), Bitmap.Config.ARGB_8888)));
        float x = cross.thumbRect.exactCenterX(), y = cross.thumbRect.exactCenterY();
        // Down, three moves and up, each a sixteenth of the width further right, ending a quarter
        // width right of the thumb. The left deck's volume must then drop below 1 while the right
        // stays at 1.
        for (int i = 0; i <= 4; i++) {
            long t = SystemClock.uptimeMillis();
            MotionEvent e = MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP
                    : MotionEvent.ACTION_MOVE, x + cross.getWidth() / 16f * i, y, 0);
            cross.dispatchTouchEvent(e);
            e.recycle();
        }
        idle(100);
        assertTrue(mixer.leftDeck.masterVolume < 1f);
        assertEquals(1f, mixer.rightDeck.masterVolume, 0.001f);

        // The first tap starts recording and must select the icon; the second stops it, and the
        // export is awaited as one file in Output.
        tap(mixer.findViewById(R.id.record_layout));
        waitFor("recorded", RecordHost::toneDone);
        assertTrue(mixer.findViewById(R.id.record_icon).isSelected());
        tap(mixer.findViewById(R.id.record_layout));
        File output = new File(AppUtils.getDjMusicPath("Output"));
        waitFor("exported", () -> output.list() != null && output.list().length == 1);
        File recording = output.listFiles()[0];
        // The name up to its last dot; the later lists are matched by this prefix.
        String title = recording.getName().substring(0, recording.getName().lastIndexOf('.'));
        // Back to portrait before leaving the mixer.
        RuntimeEnvironment.setQualifiers("w360dp-h780dp-port");
        back(main, home);

        ActivityController<MyCreationActivity> creation = open(home, R.id.card_my_creation, MyCreationActivity.class);
        ActivityController<ActivityMyRecording> mine = open(creation, R.id.item_dj_mixer, ActivityMyRecording.class);
        // The recording must show among My creation's DJ mixer items.
        waitFor("listed", () -> row(mine.get().recyclerView, R.id.music_item_title, title) != null);
        back(mine, creation);
        back(creation, home);

        ActivityController<AudioSelectActivity> select = open(home, R.id.card_ringtone_cutter, AudioSelectActivity.class);
        // The cutter's library list must offer the same recording.
        waitFor("offered", () -> row(select.get().libraryFragment.recyclerView, R.id.item_title, title) != null);
        tap(row(select.get().libraryFragment.recyclerView, R.id.item_title, title));
        select.pause().stop();
        ActivityController<AudioTrimActivity> trim = next(select.get(), AudioTrimActivity.class);
        waitFor("wave", () -> trim.get().waveView.getSoundFile() != null);
        tap(trim.get().findViewById(R.id.save));
        SaveClipDialog save = null;
        // The save dialog is taken from the trim screen's fragments, and its OK button is clicked
        // directly.
        for (Fragment f : trim.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof SaveClipDialog) save = (SaveClipDialog) f;
        }
        assertNotNull(save);
        save.getView().findViewById(R.id.dialog_button_ok).performClick();
        ActivityController<AudioPreviewActivity> result = next(trim.get(), AudioPreviewActivity.class);
        assertTrue(trim.get().isFinishing());
        // the cut is stored under an id of its own until the system's scan of it, which it asked for, is over
        File clip = new File(Scanner.asked.keySet().stream().filter(p -> p.contains(title)).findFirst().get());
        assertTrue(AudioQueryDao.getInstance().findByPath(clip.getPath()).id < 0);
        // Answering with 3000 ms inserts the clip's media row and calls the app's listener; the
        // preview must then carry that row's id.
        long id = media.answer(clip.getPath(), 3000);
        waitFor("published", () -> result.get().audio.id == id);
        ShadowAppOpsManager ops = shadowOf(app.getSystemService(AppOpsManager.class));
        // With write-settings refused, setting the call ringtone must send the user to the
        // system's manage-write-settings screen.
        ops.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        tap(result.get().findViewById(R.id.set_call));
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(result.get()).getNextStartedActivity().getAction());
        result.pause().stop();
        // After the grant, returning to the screen is expected to complete the ringtone and show
        // the success toast.
        ops.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        result.restart().resume();
        waitFor("ringtone", () -> app.getString(R.string.dlg_ringtone_success).equals(ShadowToast.getTextOfLatestToast()));
        // The clip's row must be flagged is_ringtone, and the system ringtone setting must name a
        // row whose path is the clip.
        assertEquals(1, media.flag(clip.getPath(), "is_ringtone"));
        assertEquals(media.path(ContentUris.parseId(Uri.parse(Settings.System.getString(app.getContentResolver(),
                Settings.System.RINGTONE)))), clip.getPath());

        ((Toolbar) result.get().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_home, 0);
        // Home is reached from the toolbar's home item; back there must show the rate dialog and
        // keep home open.
        ActivityController<HomeActivity> home2 = next(result.get(), HomeActivity.class);
        home2.get().onBackPressed();
        idle(300);
        assertNotNull(RateDialog.current);
        assertTrue(RateDialog.current.isShowing());
        assertFalse(home2.get().isFinishing());
        RecordHost.idleLibrary(false);
    }
}
