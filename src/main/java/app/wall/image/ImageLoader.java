/*
 * Downloads gift images on the network image executor and then passes them to DiskLoader for
 * decoding. load joins a pending FetchTask with the same key and path, or else queues a new one.
 * After a download, the task hands its callbacks to a matching or new DiskLoader task on the IO
 * executor. It then marks the gift whose icon or poster uses the key as cached and notifies
 * listeners on an icon match. A failed download reaches the callbacks as onLoadFailed on the main
 * thread.
 */
package app.wall.image;

import com.prisario.appwall.GiftEntity;

import ads.AppLog;
import app.base.MainHandler;
import app.base.StringUtils;
import d.f.b.thread.AppConfig;
import appwall.AppWallManager;
import app.wall.data.GiftDataSource;
import app.lib.wall.manager.download.ImageDownloadTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class ImageLoader {

    /**
     * Shared across threads and guarded by locking the list itself.
     */
    public final static List<FetchTask> pendingRequests = new ArrayList<>();
    public final static Executor executor = AppConfig.getNetImageExecutor();

    /**
     * A null callback still starts or joins the download, with no one told of the result.
     */
    public static void load(ImageCallback callback, String key, String path) {
        FetchTask task;
        synchronized (pendingRequests) {
            task = null;
            for (FetchTask request : pendingRequests) {
                if (StringUtils.equalsSafe(path, request.path) && StringUtils.equalsSafe(key, request.key)) {
                    task = request;
                    break;
                }
            }
        }
        if (task == null) {
            task = new FetchTask(key, path);
            // The callback is attached before the task is published and executed, so a task that
            // finishes quickly still sees it.
            if (callback != null) {
                synchronized (task.callbacks) {
                    task.callbacks.add(callback);
                }
            }
            synchronized (pendingRequests) {
                pendingRequests.add(task);
            }
            executor.execute(task);
        } else if (callback != null) {
            synchronized (task.callbacks) {
                task.callbacks.add(callback);
            }
        }
    }

    public static class FetchTask implements Runnable {
        public final String key;
        public final String path;
        public final List<ImageCallback> callbacks;

        public FetchTask(String iconKey, String path) {
            this.key = iconKey;
            this.path = path;
            this.callbacks = new ArrayList<>();
        }

        @Override
        public void run() {
            // The Boolean from running the ImageDownloadTask for this key and path chooses between
            // decoding from disk and reporting failure.
            Boolean isDownloadedGift = AppLog.loadData(new ImageDownloadTask(key, path));
            if (isDownloadedGift) {
                // download success, load image from disk
                MainHandler.getInstance().handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // if gift icon/poster download success, need load
                        List<ImageCallback> callbacks = FetchTask.this.callbacks;
                        String giftKey = FetchTask.this.key;
                        String giftPath = FetchTask.this.path;
                        // Runs on the main thread. Reusing a pending LoadTask for the same key and
                        // path lets one decode serve every caller.
                        DiskLoader.LoadTask task = DiskLoader.findTask(giftKey, giftPath);
                        if (task == null) {
                            task = new DiskLoader.LoadTask(giftKey, giftPath);
                            synchronized (task.callbacks) {
                                task.callbacks.addAll(callbacks);
                            }
                            synchronized (DiskLoader.pendingTasks) {
                                DiskLoader.pendingTasks.add(task);
                            }
                            AppConfig.getIoExecutor().execute(task);
                        } else {
                            synchronized (task.callbacks) {
                                task.callbacks.addAll(callbacks);
                            }
                        }
                        // if gift icon download success, need notify
                        GiftDataSource giftManager = AppWallManager.getInstance().giftManager;
                        String key = FetchTask.this.key;
                        // Before the gift manager is initialised an empty list is used, so nothing
                        // is marked and no notification is sent.
                        List<GiftEntity> entities = giftManager.initialized ? giftManager.gifts.gifts : new ArrayList<GiftEntity>(0);
                        GiftEntity targetEntity = null;
                        // The scan stops at the first entity whose icon or poster equals the key.
                        // Only an icon match sets targetEntity, so a poster match marks
                        // posterCached without notifying.
                        if (key != null) {
                            for (GiftEntity entity : entities) {
                                if (key.equals(entity.icon)) {
                                    entity.iconCached = true;
                                    targetEntity = entity;
                                    break;
                                }
                                if (key.equals(entity.poster)) {
                                    entity.posterCached = true;
                                    break;
                                }
                            }
                        }
                        if (targetEntity != null) {
                            giftManager.notifier.notifyGiftChanged(targetEntity);
                        }
                    }
                });
            } else {
                // download failed
                MainHandler.getInstance().handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Each waiting callback is told of the failure, then the list is emptied,
                        // all on the main thread.
                        for (ImageCallback callback : FetchTask.this.callbacks) {
                            callback.onLoadFailed(FetchTask.this.key);
                        }
                        FetchTask.this.callbacks.clear();
                    }
                });
            }
            // remove request
            synchronized (pendingRequests) {
                // Removal happens on the worker thread after posting, so a later load for the same
                // key and path creates a fresh FetchTask.
                pendingRequests.remove(this);
            }
        }
    }
}
