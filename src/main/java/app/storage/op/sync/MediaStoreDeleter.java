/*
 * After a successful operation, deletes the MediaStore row whose _data equals the operation's
 * path, from the collection chosen by the file's MIME category. Failures are printed, not thrown.
 */
package app.storage.op.sync;

import android.content.ContentResolver;
import android.content.Context;

import app.media.FileLister;
import app.media.MimeTypes;
import app.storage.model.UriTarget;
import app.storage.op.OperationTarget;

public class MediaStoreDeleter implements SyncHandler {
    @Override
    public void sync(Context context, OperationTarget<? extends UriTarget> operationTarget, boolean success) {
        if(!success) return;

        FileLister fileLister = FileLister.getInstance();
        String path = operationTarget.getPath();
        try {
            ContentResolver contentResolver = fileLister.contentResolver;
            int mediaType = MimeTypes.getMimeType(path).category;
            // Category 1 selects AUDIO_URI, 2 VIDEO_URI, 4 IMAGES_URI, and any other value
            // FILES_URI.
            contentResolver.delete(mediaType != 1 ? mediaType != 2 ? mediaType != 4 ? FileLister.FILES_URI : FileLister.IMAGES_URI : FileLister.VIDEO_URI : FileLister.AUDIO_URI,
                    "_data=?", new String[]{path});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nothing happens when the operation finishes.
     */
    @Override
    public void onFinished(Context context, OperationTarget<? extends UriTarget> operationTarget) {
    }
}
