package app.storage.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import app.media.TaskExecutor;
import app.util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class SafDocumentsTest {

    /** No documents provider answers for the SD card here, as when the tree's grant was revoked. */
    @Test
    public void aDocumentDeleteThatFailsIsNotReportedAsDone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File card = new File(app.getCacheDir(), "7B86-1BF8");
        File song = new File(card, "Music/Song.mp3");
        song.getParentFile().mkdirs();
        assertTrue(song.createNewFile());
        AppUtils.storagePaths = new ArrayList<>(Arrays.asList(app.getFilesDir().getPath(), card.getPath()));
        new TaskExecutor(); // opens the preferences that hold the tree's grant, as for every file task
        PreferenceHolder.getInstance().editor.putString("key_document_uri", "7B86-1BF8%3A").commit();

        assertFalse(SafDocuments.deleteDocument(app, song.getPath()));
        assertTrue(song.exists());
    }
}
