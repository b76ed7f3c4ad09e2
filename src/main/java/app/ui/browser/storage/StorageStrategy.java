/*
 * Base for the two publishing strategies. Subclasses choose only how publish announces a file.
 * This class handles the output path, the temporary id, the success and failure paths, and the
 * switch to the media-store id after a scan.
 */
package app.ui.browser.storage;

import android.content.ContentUris;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.prisario.ringtone.entity.Audio;

import java.io.File;

import app.audio.dao.AudioDeleteDao;
import app.audio.dao.AudioUpdateDao;
import app.ringtone.player.AudioList;

/**
 * Where a rendered or cut audio is written and how it is published once done. createPath gives
 * the output file (its folder is created) and, until the media library knows the file, a negative
 * id of its own taken from its path (media-store ids are positive), so each made file keeps its own
 * row; updateStatus publishes the file to the media library when the job succeeded and removes what
 * was written, and its row, when it did not. The listener, when given, hears when the media scan of
 * a published file is over; the strategy itself, as that listener, moves the file's row to the id
 * the media store gave it.
 */
public abstract class StorageStrategy implements MediaScannerConnection.OnScanCompletedListener {
    public final Audio audio;

    public StorageStrategy(Audio audio) {
        this.audio = audio;
    }

    public String createPath(Context context) {
        File file = new File(audio.data);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // Clearing the sign bit first keeps the result from -1 down to Integer.MIN_VALUE: a masked
        // hash of 0 gives -1, and one of Integer.MAX_VALUE gives -2147483648.
        audio.id = -1 - (file.getAbsolutePath().hashCode() & Integer.MAX_VALUE);
        return file.getAbsolutePath();
    }

    /**
     * On success the size is updated only if the file exists, and publish is left to the subclass.
     * On failure the file and its row, found by path, are removed and the list is refreshed.
     */
    public void updateStatus(Context context, MediaScannerConnection.OnScanCompletedListener listener, boolean success) {
        File file = new File(audio.data);
        if (success) {
            if (file.exists()) {
                audio.size = file.length();
            }
            publish(context, file, listener);
        } else {
            file.delete();
            AudioDeleteDao.getInstance().deleteByPath(audio.data);
            AudioList.getInstance().refresh();
        }
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        // A null uri means the scan did not add the file, so the row keeps its negative id.
        if (uri != null) {
            int id = (int) ContentUris.parseId(uri);
            // CONFLICT_REPLACE lets the move overwrite a row already holding the new id; audio.id
            // follows, so later updates use the media-store id.
            AudioUpdateDao.getInstance().updateId(audio.id, id, SQLiteDatabase.CONFLICT_REPLACE);
            audio.id = id;
            AudioList.getInstance().refresh();
        }
    }

    public abstract void publish(Context context, File file, MediaScannerConnection.OnScanCompletedListener listener);
}
