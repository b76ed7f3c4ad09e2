/*
 * After a successful move, rewrites the source file's MediaStore row so that its path, title,
 * display name and bucket fields describe the target, then asks the media scanner to rescan both
 * paths. It uses FileLister's shared resolver and context, not the context passed in.
 */
package app.storage.op.sync;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.text.TextUtils;

import app.base.FileUtils;
import app.base.Logger;
import app.media.FileLister;
import app.storage.model.PathTarget;
import app.storage.model.UriTarget;
import app.storage.op.OperationTarget;
import app.util.AppUtils;

import java.io.File;

public class MediaStoreUpdater implements SyncHandler {
    @Override
    public void sync(Context context, OperationTarget<? extends UriTarget> moveOperation, boolean success) {
        if(!success) return;

        // The cast sits outside the try, so a target that is not a PathTarget throws to the
        // caller.
        PathTarget target = (PathTarget) moveOperation.getTarget();
        FileLister fileLister = FileLister.getInstance();
        String sourcePath = target.getPath();
        String targetPath = target.getTargetPath();
        if(TextUtils.isEmpty(sourcePath) || TextUtils.isEmpty(targetPath)) return;

        try {
            File sourceFile = new File(sourcePath);
            File targetFile = new File(targetPath);
            long bucketId;
            // A directory target keeps the file's name inside it: source /s/A/p.jpg with target
            // /s/B gives _data /s/B/p.jpg and a bucket hashed from /s/B.
            if(targetFile.isDirectory()) {
                bucketId = AppUtils.getPathHash(targetPath);
                targetPath = targetFile.getPath() + File.separator + sourceFile.getName();
            } else {
                bucketId = AppUtils.getPathHash(targetFile.getParent());
            }
            String[] selectionArgs = {sourcePath};
            ContentValues values = new ContentValues();
            values.put("_data", targetPath);
            values.put("bucket_id", bucketId);
            values.put("title", FileUtils.getFileNameWithoutExtension(targetPath));
            values.put("_display_name", AppUtils.getFileName(targetPath));
            String bucketName;
            if(!TextUtils.isEmpty(targetPath)) {
                String parent = new File(targetPath).getParent();
                // The bucket name is the last segment of the new parent, B in the example above.
                bucketName = parent.substring(parent.lastIndexOf(File.separator) + 1);
            } else {
                bucketName = null;
            }
            values.put("bucket_display_name", bucketName);
            Logger.logError(FileLister.TAG, "--->>> 更新媒体库文件：" + values.toString());
            // The row is found by its old _data value, so it must still hold the source path.
            Logger.logError(FileLister.TAG, fileLister.contentResolver.update(FileLister.FILES_URI, values, "_data=?", selectionArgs) != -1
                    ? "--->>> 更新媒体库文件成功"
                    : "--->>> 更新媒体库文件失败");
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logError(FileLister.TAG, "--->>> 更新媒体库文件异常");
        } finally {
            Logger.logError(FileLister.TAG, "--->>> 同步文件");
            // Scanning sits in finally, so it runs even if the update throws, and it uses the
            // adjusted target path for directory targets.
            MediaScannerConnection.scanFile(fileLister.context, new String[]{sourcePath, targetPath}, null, null);
        }
    }
    @Override
    public void onFinished(Context context, OperationTarget<? extends UriTarget> moveOperation) {
    }
}
