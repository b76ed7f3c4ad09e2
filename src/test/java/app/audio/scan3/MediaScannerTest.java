/*
 * Checks that a MediaStore change notice makes MediaScanner copy the store's audio rows into the
 * app's audiotbl. TestMediaStore is seeded with a plain song, a song flagged as ringtone, one in
 * the app's Convert folder, and a text file listed as audio. After the observer fires and the
 * rescan delay passes, each file's row is compared by title, audio type, extension, state and
 * output type. Deleting the ringtone file and firing again must drop its row and keep the song's.
 */
package app.audio.scan3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.MediaStore;

import com.prisario.ringtone.activity.WavFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import app.audio.dao.AudioQueryDao;
import app.audio.library.TestMediaStore;
import app.util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class MediaScannerTest {

    @After
    public void tearDown() {
        TestMediaStore.deleteSongs();
    }

    static String row(File f) {
        // Opens the DAO's database for every read and releases it in finally, so polling from
        // waitFor holds nothing open.
        Cursor c = AudioQueryDao.getInstance().openDatabase()
                .rawQuery("select title, audio_type, extension, state, output_type from audiotbl where data = ?", new String[]{f.getAbsolutePath()});
        try {
            // Joins the row's fields as title|audio_type|extension|state|output_type, or returns
            // null when the path has no row.
            return c.moveToFirst() ? c.getString(0) + "|" + c.getInt(1) + "|" + c.getString(2) + "|" + c.getInt(3) + "|" + c.getInt(4) : null;
        } finally {
            c.close();
            AudioQueryDao.getInstance().release();
        }
    }

    @Test
    public void mediaStoreChangeSyncsAudiotbl() throws Exception {
        TestMediaStore store = TestMediaStore.install();
        File song = store.addSong("Gamma", "Gil", "Third", 2);
        File bell = store.addSong("Bell", "Bo", "Tones", 1);
        File converted = store.addSong(new File(AppUtils.getAppMusicDirectory(), "Convert"), "Converted", "Cy", "Made", 1);
        ContentValues ringtone = new ContentValues();
        ringtone.put("is_ringtone", 1);
        // Goes through the content resolver to TestMediaStore.update, which flags Bell's row.
        RuntimeEnvironment.getApplication().getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                ringtone, "_data = ?", new String[]{bell.getAbsolutePath()});
        File text = new File(song.getParentFile(), "notes.txt");
        java.nio.file.Files.write(text.toPath(), new byte[8000]);
        ContentValues other = new ContentValues();
        other.put("title", "notes");
        other.put("_data", text.getAbsolutePath());
        other.put("duration", 3000);
        other.put("_size", 8000);
        // The text file is listed as audio with a duration, yet it must stay out of audiotbl.
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, other);

        MediaScanner.getInstance().observer.onChange(false);
        // The scan falls due when the app's rescan interval is over, and then runs on its own thread.
        TestMediaStore.idle(6000);
        WavFixture.waitFor(() -> row(song) != null && row(bell) != null);
        assertEquals("Gamma|1|wav|0|0", row(song));
        assertEquals("Bell|8|wav|0|0", row(bell));
        // The Convert folder's file differs from a plain song only in its last field.
        assertEquals("Converted|1|wav|0|6", row(converted));
        assertEquals(null, row(text));

        // Only the file goes, while its store row remains, so dropping it from audiotbl depends on
        // the file being gone.
        assertTrue(bell.delete());
        // Lets the rescan interval pass before the next notice, so its scan can fall due.
        TestMediaStore.idle(6000);
        MediaScanner.getInstance().observer.onChange(false);
        WavFixture.waitFor(() -> row(bell) == null);
        assertEquals(null, row(bell));
        assertEquals("Gamma|1|wav|0|0", row(song));
        // notes.txt is not among the written songs, so deleteSongs would leave it behind.
        text.delete();
    }
}
