/*
 * Access checker whose checks delete the target. The scoped check removes the path recursively
 * through AppUtils. The legacy check deletes through SafDocuments, either the single file or every
 * MediaStore path in the folder's bucket. CancelSignal handles batches that start with this type
 * as deletions on level 30+.
 */
package app.storage.op;

import android.content.Context;

import app.media.FileLister;
import app.storage.model.UriTarget;
import app.storage.util.SafDocuments;
import app.util.AppUtils;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class LegacyAccessChecker<T extends UriTarget> extends BaseAccessChecker<T> {
    public LegacyAccessChecker(T item) {
        super(item);
    }

    @Override
    public boolean hasScopedAccess(Context context, CancelSignal task) {
        return AppUtils.deleteRecursively(getPath(), task);
    }

    @Override
    public boolean hasLegacyAccess(Context context, CancelSignal task) {
        boolean deleted = false;
        String path = getPath();
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }
        if (!file.isDirectory()) {
            return SafDocuments.deleteDocument(context, path);
        }
        List<String> pathsInBucket = FileLister.getInstance().getPathsInBucket(path);
        // A directory gives true when at least one bucket entry was deleted. An empty bucket or no
        // deletions give false, and a cancel returns false even after partial deletes.
        if (!pathsInBucket.isEmpty()) {
            int deletedCount = 0;
            Iterator<String> it = pathsInBucket.iterator();
            while (it.hasNext()) {
                String next = it.next();
                if (CancelSignal.isCancelled(task)) {
                    return false;
                } else if (SafDocuments.deleteDocument(context, next)) {
                    deletedCount++;
                }
            }
            if (deletedCount > 0) {
                deleted = true;
            }
        }
        return deleted;
    }
}
