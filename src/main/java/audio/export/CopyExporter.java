/*
 * Exports a recording by copying its bytes to the destination file and then inserting a MediaStore
 * audio row whose DATA column points at audioItem.path. Success is reported only when both the
 * copy and the insert work, and then audioItem.id takes the new row's id. Any failure deletes the
 * destination file and returns false, while the source file is left for the caller.
 */
package audio.export;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;

import com.prisario.mix.data.AudioItem;

import app.base.AppContext;
import app.base.FileUtils;
import app.base.Logger;
import app.misc.MimeTypes;
import app.privacy.AndroidUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class CopyExporter extends AudioExporter {
    @Override
    public boolean export(File sourceFile, File destFile, final AudioItem audioItem) {
        FileUtils.createPath(destFile.getAbsolutePath(), true);
        boolean success = false;
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            inputStream = new FileInputStream(sourceFile);
            outputStream = new FileOutputStream(destFile);
            AndroidUtils.copyStream(inputStream, outputStream);
            success = true;
        } catch (IOException e) {
            Logger.logException("IOUtil", e);
        } finally {
            AndroidUtils.closeQuietly(inputStream);
            AndroidUtils.closeQuietly(outputStream);
        }
        // A partial copy is removed so that no truncated file is left at the destination.
        if (!success) {
            FileUtils.deleteRecursively(destFile);
            return false;
        }
        Uri mediaContentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        try {
            ContentResolver contentResolver = AppContext.getInstance().application.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.TITLE, audioItem.title);
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, sourceFile.getName());
            values.put(MediaStore.MediaColumns.MIME_TYPE, MimeTypes.getMimeType(audioItem.path));
            // The row records the file location directly; when called from ExportTask,
            // audioItem.path is destFile's absolute path.
            values.put(MediaStore.MediaColumns.DATA, audioItem.path);
            values.put(MediaStore.MediaColumns.SIZE, sourceFile.length());
            values.put(MediaStore.MediaColumns.DURATION, audioItem.length);
            values.put(MediaStore.MediaColumns.ALBUM, audioItem.album);
            values.put(MediaStore.MediaColumns.ARTIST, audioItem.artist);
            // File times are in milliseconds and this column takes seconds, so 12,345 ms becomes
            // 12.
            values.put(MediaStore.MediaColumns.DATE_MODIFIED, destFile.lastModified() / 1000);
            values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, true);
            Uri uri = contentResolver.insert(mediaContentUri, values);
            if (uri != null) {
                audioItem.id = ContentUris.parseId(uri);
                return true;
            }
        } catch (Exception e) {
            Logger.logException("MusicUtil", e);
        }
        // Reached on a null URI or on any exception from the insert; the copied file is dropped so
        // that it does not stay on disk without a MediaStore row.
        FileUtils.deleteRecursively(destFile);
        return false;
    }
}
