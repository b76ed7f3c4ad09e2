/*
 * Base for operation targets that decide for each item whether storage access is already
 * available, returning a status code to CancelSignal. execute chooses between the subclass's
 * hasScopedAccess and hasLegacyAccess based on the platform level, full storage access, the number
 * of storage volumes and whether the path lies under the secondary volume. A document URI stored
 * in preferences also decides the route.
 */
package app.storage.op;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import app.storage.model.UriTarget;
import app.storage.util.PreferenceHolder;
import app.storage.util.StorageVolumes;
import app.util.AppUtils;

import java.util.List;

public abstract class BaseAccessChecker<T extends UriTarget> implements OperationTarget<T> {
    public T item;

    public BaseAccessChecker(T item) {
        this.item = item;
    }

    @Override
    public T getTarget() {
        return item;
    }

    @Override
    public String getPath() {
        return item.getPath();
    }

    public boolean isPermissionPending(Context context, CancelSignal task) {
        return false;
    }

    public abstract boolean hasLegacyAccess(Context context, CancelSignal task);

    public abstract boolean hasScopedAccess(Context context, CancelSignal task);

    /**
     * Plain string prefix test: true for the path itself and for anything beginning with it.
     */
    public boolean isUnderPath(String path) {
        return getPath().startsWith(path);
    }

    // Returns 0 on success, 2 when document access has to be granted first, 1 otherwise.
    @Override
    public int execute(Context context, boolean synchronize, CancelSignal task) {
        // A null or empty path gives 1 without calling either access method.
        if (!TextUtils.isEmpty(getPath())) {
            // Below level 30, or with full storage access, hasScopedAccess runs first, and a true
            // result ends with 0. Only on failure is the secondary volume route tried.
            if (Build.VERSION.SDK_INT < 30 || StorageVolumes.hasFullStorageAccess()) {
                if (!hasScopedAccess(context, task)) {
                    List<String> storagePaths = AppUtils.getStoragePaths(context);
                    // Needs at least two storage paths; with one or none the result is 1.
                    if (!storagePaths.isEmpty() && storagePaths.size() >= 2) {
                        if (isUnderPath(AppUtils.getSecondaryStoragePath(context))) {
                            if (Build.VERSION.SDK_INT >= 21) {
                                // Without a stored "key_document_uri", 2 is returned whatever
                                // synchronize is.
                                if (TextUtils.isEmpty(PreferenceHolder.getInstance().preferences.getString("key_document_uri", null))) {
                                    return 2;
                                }
                                boolean legacyAccess = hasLegacyAccess(context, task);
                                // A failed legacy attempt gives 2 only when synchronize is true. With
                                // synchronize false it gives 1, so a retry cannot loop.
                                if (legacyAccess || !synchronize) {
                                    return !legacyAccess ? 1 : 0;
                                }
                                return 2;
                            }
                        }
                        return 1;
                    }
                    return 1;
                }
                return 0;
            }
            // On level 30 and above without full access, the result is 0 only when
            // isPermissionPending returns true. The base version returns false, so this gives 1
            // unless a subclass overrides it.
            return !isPermissionPending(context, task) ? 1 : 0;
        }
        return 1;
    }
}
