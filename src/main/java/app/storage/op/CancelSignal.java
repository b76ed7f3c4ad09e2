/*
 * Runs one batch of operation targets as a Runnable on a worker thread, submitted through
 * TaskExecutor.execute. It reports back on the main thread by posting ShowProgressRunnable,
 * ItemProgressRunnable and NotifyResultRunnable instances. While running, it is registered in
 * TASKS under taskId, so screens started with "key_task_id" can find it through getTask, and it is
 * removed before run returns. Pausing and waiting for permission screens block the worker on
 * CountDownLatch fields released by other code. callback, listener and requestManageStorage must
 * be set before run starts.
 */
package app.storage.op;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.SparseArray;

import com.prisario.file.dialog.ActivityScopeAccredit;

import app.base.AppContext;
import app.base.CancelToken;
import app.base.PendingFlags;
import app.media.FileLister;
import app.storage.model.StorageItem;
import app.storage.model.UriTarget;
import app.storage.op.sync.SyncHandler;
import app.storage.util.StorageVolumes;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

public class CancelSignal implements Runnable {
    /**
     * Accessed only under the CancelSignal class lock in getTask, run and unregister, since worker
     * threads write it and screens read it.
     */
    public static final SparseArray<CancelSignal> TASKS = new SparseArray<>(1);
    public final Context context;
    public final List<OperationTarget<? extends UriTarget>> items;
    public ResultCallback callback;
    /**
     * Gets onFinished before each item is handled and sync with the outcome afterwards.
     */
    public SyncHandler listener;
    public final Handler mainHandler;
    /**
     * Non-null by default; ShowProgressRunnable and AccreditLauncher show nothing when it is null.
     */
    public StorageItem progressDialog;
    public final int taskId;
    public final CancelToken cancelSignal;
    public final AtomicBoolean paused;

    /**
     * Count 1 until released by code outside this class. While it is 1, items execute with
     * synchronize true and a status of 2 opens the grant screen. After release, items run with
     * synchronize false, and a 2 is no longer followed by a grant screen or retry.
     */
    public final CountDownLatch accreditLatch;

    /**
     * Created lazily in run and waited on only while its count is above zero; the same holds for
     * deleteScopeLatch.
     */
    public CountDownLatch manageStorageLatch;
    public boolean requestManageStorage;
    public CountDownLatch deleteScopeLatch;
    public boolean deleteGranted;
    public CountDownLatch pendingLatch;

    public boolean canceled;
    public CountDownLatch pauseLatch;

    public CancelSignal(Context context, List<OperationTarget<? extends UriTarget>> list) {
        this.context = context;
        items = list;
        progressDialog = new StorageItem();
        mainHandler = new Handler(Looper.getMainLooper());
        // Uptime in milliseconds cast to int; it is the key in TASKS and the value sent as
        // "key_task_id".
        taskId = (int) SystemClock.elapsedRealtime();
        cancelSignal = new CancelToken();
        paused = new AtomicBoolean(false);
        accreditLatch = new CountDownLatch(1);
        pauseLatch = new CountDownLatch(1);
    }

    public static CancelSignal getTask(int taskId) {
        CancelSignal cancelSignal;
        synchronized (CancelSignal.class) {
            cancelSignal = TASKS.get(taskId);
        }
        return cancelSignal;
    }

    /**
     * A null task counts as not cancelled. A paused task blocks here until resumed, so loops that
     * poll this also stop while paused.
     */
    public static boolean isCancelled(CancelSignal task) {
        if (task == null) {
            return false;
        }
        task.awaitResume();
        return task.cancelSignal != null && task.cancelSignal.isCancelled();
    }

    public void awaitResume() {
        if (paused.get()) {
            try {
                CountDownLatch latch;
                // A latch already counted down cannot block again, so a fresh one replaces it for
                // this pause. Whoever resumes must count down the current pauseLatch.
                if (this.pauseLatch.getCount() > 0) {
                    latch = this.pauseLatch;
                } else {
                    latch = new CountDownLatch(1);
                    this.pauseLatch = latch;
                }
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void run() {
        boolean handled;
        synchronized (CancelSignal.class) {
            TASKS.put(taskId, this);
        }
        ArrayList<OperationTarget<? extends UriTarget>> results = new ArrayList<>();
        int size = items.size();
        // For an empty batch, the callback gets an empty list with count 0 and no progress screen
        // is shown.
        if (size <= 0) {
            mainHandler.post(new NotifyResultRunnable(this, results));
            unregister();
            return;
        }
        // This branch runs only on level 30+ without full storage access, and the type of the
        // first item alone decides the route for the whole batch.
        if (Build.VERSION.SDK_INT >= 30 && !StorageVolumes.hasFullStorageAccess()) {
            // Manage-storage route: opens ActivityScopeAccredit with permission type 0 and waits.
            // Afterwards the normal loop runs only if the app has become external storage manager;
            // otherwise every item is reported as failed and an empty result is posted.
            if (requestManageStorage && !(items.get(0) instanceof LegacyAccessChecker)) {
                try {
                    if (this.manageStorageLatch == null) {
                        this.manageStorageLatch = new CountDownLatch(1);
                    }
                    if (this.manageStorageLatch.getCount() > 0) {
                        Intent intent = new Intent(this.context, ActivityScopeAccredit.class);
                        intent.putExtra("key_task_id", this.taskId);
                        intent.putExtra("key_permission_type", 0);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        this.context.startActivity(intent);
                        this.manageStorageLatch.await();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (Environment.isExternalStorageManager()) {
                    handled = false;
                } else {
                    resetListeners();
                    ArrayList<OperationTarget<? extends UriTarget>> arrayList = new ArrayList<>();
                    this.mainHandler.post(new NotifyResultRunnable(this, arrayList));
                    handled = true;
                }
            } else if (!(items.get(0) instanceof LegacyAccessChecker)) {
                items.get(0);
                handled = false;
            } else {
                // Delete route for LegacyAccessChecker batches. Each item needs a content URI,
                // taken from the target itself or from MediaStore through FileLister. Items with
                // neither are deleted directly and kept only if that succeeds. Example: three
                // targets, two with URIs and one without whose direct delete works, give two URIs,
                // three results and deleteGranted true.
                this.deleteGranted = false;
                ArrayList<Uri> uris = new ArrayList<>();
                for (OperationTarget<? extends UriTarget> target : items) {
                    Uri uri = target.getTarget().getUri(1);
                    if (uri == null) {
                        uri = FileLister.getContentUri(AppContext.getInstance().context, target.getPath());
                        if (uri == null) {
                            if (!AppUtils.deleteRecursively(target.getPath(), this)) {
                                continue;
                            }
                            deleteGranted = true;
                        } else {
                            uris.add(uri);
                        }
                    } else {
                        uris.add(uri);
                    }
                    results.add(target);
                }
                if (this.listener != null) {
                    for (OperationTarget<? extends UriTarget> operationTarget2 : this.items) {
                        this.listener.onFinished(this.context, operationTarget2);
                    }
                }
                try {
                    // The type 1 permission screen opens only for a non-empty URI list; with no
                    // URIs, the outcome rests on the direct deletes alone.
                    if (!uris.isEmpty()) {
                        if (this.deleteScopeLatch == null) {
                            this.deleteScopeLatch = new CountDownLatch(1);
                        }
                        if (this.deleteScopeLatch.getCount() > 0) {
                            // The URI list reaches ActivityScopeAccredit through PendingFlags, not
                            // through the intent.
                            PendingFlags.cache.put("key_scope_delete_uris", uris);
                            Intent intent = new Intent(this.context, ActivityScopeAccredit.class);
                            intent.putExtra("key_task_id", this.taskId);
                            intent.putExtra("key_permission_type", 1);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            this.context.startActivity(intent);
                            this.deleteScopeLatch.await();
                        }
                    }
                } catch (InterruptedException e3) {
                    e3.printStackTrace();
                }
                if (this.listener != null) {
                    for (OperationTarget<? extends UriTarget> operationTarget : results) {
                        this.listener.sync(this.context, operationTarget, this.deleteGranted);
                    }
                }
                // Results are posted only when deleteGranted is true at this point; otherwise the
                // callback receives an empty list.
                postResult(this.deleteGranted ? results : new ArrayList<>());
                handled = true;
            }
        } else {
            handled = false;
        }
        if (handled) {
            unregister();
            return;
        }
        // Progress starts at 0 of size. Each step then posts the index of the item just executed,
        // and after the loop size of size is posted.
        postProgress(0, size);
        for (int i = 0; i < size; i++) {
            OperationTarget<? extends UriTarget> operationTarget = this.items.get(i);
            // A cancel stops before the next item. Items not reached get no sync call, and the
            // posted result holds only the successes before the cancel.
            if (this.cancelSignal.isCancelled()) {
                break;
            }
            awaitResume();
            if (this.listener != null) {
                this.listener.onFinished(this.context, operationTarget);
            }
            // synchronize is true while accreditLatch is still unreleased.
            int execute = operationTarget.execute(this.context, this.accreditLatch.getCount() > 0, this);
            postProgress(i, size);
            awaitResume();
            // Status 2 while the latch is unreleased: AccreditLauncher opens the grant screen on
            // the main thread and this worker waits. The item is then executed once more with
            // synchronize false, and that result is final even if it is 2 again. Example: item 1
            // of 3 returns 2, the grant screen runs, and a retry returning 0 puts it in the
            // results.
            if (2 == execute) {
                boolean granted = false;
                try {
                    if (this.accreditLatch.getCount() > 0) {
                        this.mainHandler.post(new AccreditLauncher(this));
                        this.accreditLatch.await();
                        granted = true;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // An interruption leaves granted false, so the item keeps status 2 and counts
                    // as failed.
                    granted = false;
                }
                if (granted) {
                    awaitResume();
                    postProgress(i, size);
                    execute = operationTarget.execute(this.context, false, this);
                }
            }
            boolean succeeded = execute == 0;
            if (succeeded) {
                results.add(operationTarget);
            }
            this.mainHandler.post(new ItemProgressRunnable(this, operationTarget, i, size));
            if (this.listener != null) {
                this.listener.sync(this.context, operationTarget, succeeded);
            }
        }
        postProgress(size, size);
        this.mainHandler.post(new NotifyResultRunnable(this, results));
        unregister();
    }

    private void unregister() {
        synchronized (CancelSignal.class) {
            // After removal, getTask returns null for this id.
            TASKS.remove(this.taskId);
        }
    }

    /**
     * Used when the manage-storage request is refused: every item gets onFinished, then sync with
     * false.
     */
    public final void resetListeners() {
        if (this.listener != null) {
            for (OperationTarget<? extends UriTarget> operationTarget : this.items) {
                this.listener.onFinished(this.context, operationTarget);
            }
            for (OperationTarget<? extends UriTarget> operationTarget2 : this.items) {
                this.listener.sync(this.context, operationTarget2, false);
            }
        }
    }

    public final void postResult(List<OperationTarget<? extends UriTarget>> list) {
        this.mainHandler.post(new NotifyResultRunnable(this, list));
    }

    public final void postProgress(int index, int total) {
        this.mainHandler.post(new ShowProgressRunnable(this, index, total));
    }

    public abstract static class ResultCallback {
        /**
         * count is the size of the list, as passed by NotifyResultRunnable.
         */
        public abstract void onResult(List<OperationTarget<? extends UriTarget>> list, int count);
    }
}
