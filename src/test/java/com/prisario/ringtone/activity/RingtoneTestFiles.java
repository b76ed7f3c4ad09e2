/*
 * Prepares the ringtone tests' storage and media in the order tests call it. setUp resets the test
 * media store, grants storage permissions, mounts external storage, registers Store for the
 * MediaStore authority and empties audiotbl. music and wav create a tone file under the public
 * Music folder. publish gives that file a MediaStore row and a shadow MediaPlayer entry, and scan
 * then runs the app's MediaScanner over the rows. publish needs the provider from setUp, and scan
 * needs the rows from publish.
 */
package com.prisario.ringtone.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.audio.dao.AudioQueryDao;
import app.audio.library.TestMediaStore;
import app.audio.scan3.MediaScanner;

/** Mounted storage, a MediaStore with real WAV files, and the app's own scan into ringtone.db. */
public final class RingtoneTestFiles {

    /** The media provider also answers a row's type, which RingtoneManager asks before taking it. */
    public static class Store extends TestMediaStore {
        @Override
        public String getType(Uri uri) {
            // Every URI gets audio/wav, whatever row it names.
            return "audio/wav";
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // IS_PENDING is dropped before storing, so an update that only cleared the pending
            // flag is left empty and reports 0 rows.
            values.remove(MediaStore.Audio.Media.IS_PENDING);
            if (values.size() == 0) return 0;
            String id = uri.getLastPathSegment();
            // A URI ending in a numeric id narrows the update to that row and replaces the
            // caller's selection: .../media/42 becomes "_id = 42". Otherwise the given selection
            // is used.
            return super.update(uri, values, id.matches("\\d+") ? "_id = " + id : selection, args);
        }
    }

    public static void setUp() {
        TestMediaStore.freshProcess();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_MEDIA_AUDIO", "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The storage root becomes the folder Environment gives for a null public type, so the
        // public Music folder lies inside the root the app lists.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        Robolectric.setupContentProvider(Store.class, MediaStore.AUTHORITY);
        // Legacy storage mode lets the app reach files by path, not only through MediaStore.
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        // ringtone.db stays open in its static manager from one test to the next: start it empty.
        try {
            // release sits in finally, so the database opened here is let go even if the delete
            // throws.
            AudioQueryDao.getInstance().openDatabase().delete("audiotbl", null, null);
        } finally {
            AudioQueryDao.getInstance().release();
        }
    }

    public static File music(String relative) {
        // Only the parent folders are made: "Tones/Bell.wav" creates Music/Tones but not the file.
        File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), relative);
        f.getParentFile().mkdirs();
        return f;
    }

    /** A 16-bit PCM tone whose amplitude steps up every second (1000, 2000, ...), so parts can be told apart. */
    public static File wav(File f, int rate, int channels, int ms) throws IOException {
        f.getParentFile().mkdirs();
        // 8000 Hz for 2000 ms gives 16000 frames; the long cast keeps rate * ms from overflowing
        // int.
        int frames = (int) ((long) rate * ms / 1000);
        try (DataOutputStream out = new DataOutputStream(new java.io.BufferedOutputStream(new FileOutputStream(f)))) {
            out.writeBytes("RIFF");
            // DataOutputStream writes big-endian, so each number is byte-reversed into WAV's
            // little-endian. RIFF size is 36 plus the data bytes: 16000 mono frames give 32000 +
            // 36 = 32036.
            out.writeInt(Integer.reverseBytes(36 + frames * 2 * channels));
            out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16));
            // The fmt chunk follows: PCM format 1, channels, rate, byte rate rate*2*channels,
            // block align 2*channels, 16 bits.
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) channels));
            out.writeInt(Integer.reverseBytes(rate));
            out.writeInt(Integer.reverseBytes(rate * 2 * channels));
            out.writeShort(Short.reverseBytes((short) (2 * channels)));
            out.writeShort(Short.reverseBytes((short) 16));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(frames * 2 * channels));
            for (int i = 0; i < frames; i++) {
                // Amplitude rises by 1000 per whole second: at 8000 Hz, frames 0..7999 use 1000
                // and frames 8000..15999 use 2000.
                int amp = 1000 * (1 + i / rate);
                // A 440 Hz sine at that amplitude, written identically to every channel.
                short v = (short) (Math.sin(i * 2 * Math.PI * 440 / rate) * amp);
                for (int c = 0; c < channels; c++) {
                    out.writeShort(Short.reverseBytes(v));
                }
            }
        }
        return f;
    }

    /** Lists the file in MediaStore the way the system scanner would, and lets MediaPlayer know it. */
    public static long publish(File f, String title, int durationMs) {
        // Columns match what the test reads back as a system scan row; date_modified is stored in
        // seconds, hence the division.
        ContentValues v = new ContentValues();
        v.put("title", title);
        v.put("artist", "artist");
        v.put("album", "album");
        v.put("album_id", 1);
        v.put("_data", f.getAbsolutePath());
        v.put("duration", durationMs);
        v.put("date_modified", f.lastModified() / 1000);
        v.put("_size", f.length());
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
        // Gives the shadow MediaPlayer a duration for this path, so the app can prepare and play
        // it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        // The new row's id comes from the last segment of the inserted URI.
        return Long.parseLong(uri.getLastPathSegment());
    }

    /** Lets the app write system settings (the user's grant), or takes it back. */
    public static void allowWriteSettings(boolean allowed) {
        allow("android:write_settings", allowed);
    }

    static void allow(String op, boolean allowed) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // This app's uid and package get MODE_ALLOWED when allowed and MODE_ERRORED otherwise.
        shadowOf((android.app.AppOpsManager) app.getSystemService(android.content.Context.APP_OPS_SERVICE))
                .setMode(op, android.os.Process.myUid(), app.getPackageName(),
                        allowed ? android.app.AppOpsManager.MODE_ALLOWED : android.app.AppOpsManager.MODE_ERRORED);
    }

    public static void scan() {
        MediaScanner.getInstance().handler.scanMedia(true);
    }
}
