/*
 * Exports a recording by streaming it into a new MediaStore audio entry whose location comes from
 * the relative directory of audioItem.path. The row is inserted as pending with an expiry, and the
 * source bytes are copied through the content resolver's output stream. A second update then
 * clears the pending flag and the expiry to publish the row. On success audioItem.id takes the
 * row's id; if the copy fails with an IOException, the half-written row is deleted and false is
 * returned.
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
import java.io.IOException;
import java.io.OutputStream;

public class MediaStoreExporter extends AudioExporter {
    @Override
    public boolean export(File sourceFile, File destFile, AudioItem audioItem) {
        ContentResolver cr = AppContext.getInstance().application.getContentResolver();
        FileInputStream fileInputStream = null;
        Uri insertUri = null;
        OutputStream outputStream = null;
        try {
            // MediaStore date columns are in seconds, so the millisecond clock is divided by 1000.
            long currentTime = System.currentTimeMillis() / 1000;
            ContentValues contentValues = new ContentValues();
            // 通用的媒体数据
            contentValues.put(MediaStore.MediaColumns.TITLE, audioItem.title);
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, sourceFile.getName());
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, FileUtils.getRelativeDirectory(audioItem.path));
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, MimeTypes.getMimeType(audioItem.path));
            contentValues.put(MediaStore.MediaColumns.SIZE, sourceFile.length());
            // audioItem.length carries the recording length in milliseconds, as set by ExportTask.
            contentValues.put(MediaStore.MediaColumns.DURATION, audioItem.length);
            contentValues.put(MediaStore.MediaColumns.ALBUM, audioItem.album);
            contentValues.put(MediaStore.MediaColumns.ARTIST, audioItem.artist);
            contentValues.put(MediaStore.Audio.AudioColumns.IS_MUSIC, true);
            // 时间
            contentValues.put(MediaStore.MediaColumns.DATE_ADDED, currentTime);
            contentValues.put(MediaStore.MediaColumns.DATE_MODIFIED, currentTime);
            // The expiry is the current time in seconds plus 24 * 60 * 60 = 86,400.
            contentValues.put(MediaStore.MediaColumns.DATE_EXPIRES, currentTime + 24 * 60 * 60);

            // Marks the row pending so that other apps do not see it while bytes are still being
            // written; the expiry lets the system discard the row if the update below never runs.
            contentValues.put(MediaStore.MediaColumns.IS_PENDING, 1);
            insertUri = cr.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, contentValues);
            if (insertUri != null) {
                outputStream = cr.openOutputStream(insertUri);
                fileInputStream = new FileInputStream(sourceFile);
                AndroidUtils.copyStream(fileInputStream, outputStream);
                // Cleared first so that the update touches only the pending flag and the expiry,
                // not every column again.
                contentValues.clear();
                contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0);
                contentValues.putNull(MediaStore.MediaColumns.DATE_EXPIRES);
                cr.update(insertUri, contentValues, null, null);
                audioItem.id = ContentUris.parseId(insertUri);
                return true;
            }
        } catch (IOException e) {
            Logger.logException(getClass().getSimpleName(), e);
        } finally {
            AndroidUtils.closeQuietly(outputStream);
            AndroidUtils.closeQuietly(fileInputStream);
        }
        // insertUri is non-null here only when the row was created but the method did not return
        // true, so the leftover pending row is removed; a failed delete is only logged.
        if (insertUri != null) {
            try {
                cr.delete(insertUri, null, null);
            } catch (Exception e) {
                Logger.logException(MediaStoreExporter.class.getSimpleName(), e);
            }
        }
        return false;
    }
}
