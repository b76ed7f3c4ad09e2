/*
 * Runs ExportTask with MediaStoreExporter on WAV recordings that RecordHost writes into the app's
 * record folder. A 500 ms take is discarded: the callback gets null, the source file goes and no
 * Output folder is created. A 1500 ms take is moved into Output, added to the media store and
 * reported as an AudioItem. The second test reads back the stored DATE_MODIFIED to check it is in
 * seconds.
 */
package audio.export;

import static app.audio.mixer.stream.record.RecordHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.prisario.mix.data.AudioItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.audio.mixer.stream.record.RecordHost;
import app.util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class ExportTaskTest {

    @Test
    public void recordingsUnderOneSecondAreDiscardedLongerOnesAreExportedWithTheirLength() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Switches to shared storage, so the Output path and the media store entries of the export
        // can be checked.
        RecordHost.sharedStorage();
        File dest = new File(AppUtils.getDjMusicPath("Output"));
        List<AudioItem> results = new ArrayList<>();

        File shortTake = RecordHost.writeWav(new File(app.getFilesDir(), "record/short.wav"), 500);
        // The callback can arrive from another thread, so results are awaited with waitFor, not
        // read right after run.
        new ExportTask(new MediaStoreExporter(), shortTake.getPath(), 500, dest.getPath(), item -> results.add((AudioItem) item)).run();
        assertTrue(waitFor(() -> results.size() == 1));
        assertNull(results.get(0));
        assertFalse(shortTake.exists());
        assertFalse(dest.exists());

        File take = RecordHost.writeWav(new File(app.getFilesDir(), "record/take.wav"), 1500);
        new ExportTask(new MediaStoreExporter(), take.getPath(), 1500, dest.getPath(), item -> results.add((AudioItem) item)).run();
        assertTrue(waitFor(() -> results.size() == 2));
        AudioItem item = results.get(1);
        // The exported path keeps the file name, while the title drops the .wav extension.
        assertEquals(new File(dest, "take.wav").getPath(), item.path);
        assertEquals(dest.getPath(), item.folder);
        assertEquals(1500, item.length);
        assertEquals("take", item.title);
        assertTrue(item.id > 0);
        assertFalse(take.exists());
        // The moved file has the byte size of a freshly built 1500 ms WAV, so it is exported whole
        // and unchanged.
        assertEquals(RecordHost.wav(1500).length, dest.listFiles()[0].length());
    }

    @Test
    public void anExportedRecordingIsDatedInSeconds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RecordHost.sharedStorage();
        File take = RecordHost.writeWav(new File(app.getFilesDir(), "record/dated.wav"), 1500);
        List<AudioItem> results = new ArrayList<>();
        // Taken in seconds just before the export. The 60-second margin covers a slow run, while a
        // value in milliseconds would be about a thousand times larger and fail.
        long now = System.currentTimeMillis() / 1000;
        new ExportTask(new MediaStoreExporter(), take.getPath(), 1500, AppUtils.getDjMusicPath("Output"), item -> results.add((AudioItem) item)).run();
        assertTrue(waitFor(() -> results.size() == 1 && results.get(0) != null));
        Uri row = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, results.get(0).id);
        try (Cursor c = app.getContentResolver().query(row, new String[] {MediaStore.MediaColumns.DATE_MODIFIED}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(now, c.getLong(0), 60);
        }
    }
}
