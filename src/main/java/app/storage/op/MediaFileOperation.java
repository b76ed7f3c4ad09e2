/*
 * Renames or moves one PathTarget from its getPath to its getTargetPath by three routes, each
 * returning whether the change took effect: a MediaStore display-name update that falls back to
 * File.renameTo, a plain File.renameTo, and Storage Access Framework move and rename calls on Uris
 * built by SafDocuments. isUnderPath matches the wrapped item against a directory path.
 * isPermissionPending never checks the CancelSignal. The other two routes check it only before
 * touching the file system, so a rename that has started is not interrupted.
 */
package app.storage.op;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;

import app.media.FileLister;
import app.storage.model.PathTarget;
import app.storage.util.SafDocuments;
import app.storage.util.StorageVolumes;
import app.util.AppUtils;

import java.io.File;

public class MediaFileOperation<T extends PathTarget> extends BaseAccessChecker<T> {

    public MediaFileOperation(T item) {
        super(item);
    }

    @Override
    public boolean isUnderPath(String path){
        // The source is matched by prefix but the target anywhere in its text: for path /s/DCIM, a
        // target /x/s/DCIM/a.jpg also matches.
        return item.getPath().startsWith(path) || item.getTargetPath().contains(path);
    }

    /* Renames through the MediaStore entry; falls back to File.renameTo when no media Uri is found */
    @Override
    public boolean isPermissionPending(Context context, CancelSignal cancellationSignal) {
        Uri mediaUri = item.getUri(2);
        if(mediaUri == null) {
            String path = item.getPath();
            long id = FileLister.queryId(context, path);
            // An id of 0 from FileLister.queryId counts as not found and leaves mediaUri null.
            if(id != 0){
                // The id is appended to the Files Uri of the volume holding the path, so SD-card
                // files resolve against the secondary volume.
                String volumeName = StorageVolumes.getVolumeForPath(context, path);
                Uri contentUri = MediaStore.Files.getContentUri(volumeName);
                mediaUri = ContentUris.withAppendedId(contentUri, id);
            }
        }
        if(mediaUri == null) {
            Log.e("FileOperation", "Can't find Media Uri for file:" + item.getPath());
            return new File(item.getPath()).renameTo(new File(item.getTargetPath()));
        }

        String targetPath = item.getTargetPath();
        int updatedRows = 0;
        try {
            ContentValues values = new ContentValues();
            // Only the file name of the target is written, so /a/x.jpg to /b/y.jpg sets just the
            // name y.jpg and does not use /b.
            values.put(MediaStore.Files.FileColumns.DISPLAY_NAME, AppUtils.getFileName(targetPath));
            updatedRows = context.getContentResolver().update(mediaUri, values, null, null);
        } catch(Exception e){
            e.printStackTrace();
        }
        // Success is one or more updated rows or a target file already on disk; an update
        // exception is printed and leaves the count at 0.
        return updatedRows > 0 || new File(targetPath).exists();
    }

    /* Renames with the Java file API */
    @Override
    public boolean hasScopedAccess(Context context, CancelSignal cancellationSignal) {
        File srcFile = new File(getPath());
        if(!srcFile.exists()) return false;

        String targetPath = item.getTargetPath();
        // Cancellation is honoured only here, after the source is known to exist and before the
        // rename.
        if(CancelSignal.isCancelled(cancellationSignal)) return false;
        if (!srcFile.renameTo(new File(targetPath)))
            return false;
        // A true result from renameTo is confirmed by checking that the target now exists.
        return new File(targetPath).exists();
    }

    /* Renames through the Storage Access Framework */
    @Override
    public boolean hasLegacyAccess(Context context, CancelSignal cancellationSignal) {
        try {
            String sourcePath = item.getPath();
            String displayName = AppUtils.getFileName(item.getTargetPath());
            File srcFile = new File(sourcePath);
            if(srcFile.exists()){
                File targetFile = new File(item.getTargetPath());
                // Missing target folders are created through SAF first, because the move below
                // needs a document Uri for the target parent.
                if(!targetFile.getParentFile().exists()){
                    if(CancelSignal.isCancelled(cancellationSignal)) return false;
                    SafDocuments.createDocumentDirs(context, targetFile.getParent());
                }
                ContentResolver contentResolver = context.getContentResolver();
                // rootUri is the source's document Uri; when SafDocuments cannot map the path it
                // is null and the method returns false.
                String rootUri = SafDocuments.buildDocumentUri(context, sourcePath);
                if(rootUri != null) {
                    Uri newUri = Uri.parse(rootUri);
                    // A move means the parents differ: /a/x.jpg to /b/x.jpg is moved and, with the
                    // name unchanged, not renamed, while /a/x.jpg to /a/y.jpg runs only
                    // renameDocument.
                    boolean moved = !srcFile.getParent().equals(targetFile.getParent());
                    if(moved){
                        String srcParentUri = SafDocuments.buildDocumentUri(context, srcFile.getParent());
                        String targetParentUri = SafDocuments.buildDocumentUri(context, targetFile.getParent());
                        // moveDocument needs API 24 (minSdk is 21); below that a move is reported as failed.
                        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N || srcParentUri == null || targetParentUri == null) return false;
                        newUri = DocumentsContract.moveDocument(contentResolver, newUri, Uri.parse(srcParentUri), Uri.parse(targetParentUri));
                    }
                    // renameDocument changes only the name, keeping the document's directory.
                    if(newUri != null && (!moved || !srcFile.getName().equals(displayName)))
                        newUri = DocumentsContract.renameDocument(contentResolver, newUri, displayName);
                    // A null Uri from either DocumentsContract call means failure, and any
                    // exception also ends in false.
                    return newUri != null;
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }
}
