package app.wall.image;

import com.prisario.appwall.GiftEntity;

import app.kit.base.MainHandler;
import app.kit.base.StringUtils;
import app.kit.base.thread.AppConfig;
import app.lib.common.AppLog;
import appwall.AppWallManager;
import app.lib.wall.manager.GiftManager;
import app.lib.wall.manager.download.ImageDownloadTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class ImageLoader {

    public final static List<FetchTask> pendingRequests = new ArrayList<>();
    public final static Executor executor = AppConfig.getExecutor();

    /**
     * Coalesces requests: the same key and path share one task, and the callback is attached to
     * it.
     */
    public static void load(ImageCallback callback, String key, String path) {
        FetchTask task;
        synchronized (pendingRequests) {
            task = null;
            for (FetchTask request : pendingRequests) {
                if (StringUtils.isEqual(path, request.path) && StringUtils.isEqual(key, request.key)) {
                    task = request;
                    break;
                }
            }
        }
        // The callback is added before the task is queued and run, so it cannot miss the result.
        if (task == null) {
            task = new FetchTask(key, path);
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
            // Unboxed in the next line, so a null result would throw.
            Boolean isDownloadedGift = AppLog.isGiftAvailable(new ImageDownloadTask(key, path));
            if (isDownloadedGift) {
                // download success, load image from disk
                MainHandler.getInstance().handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // if gift icon/poster download success, need load
                        List<ImageCallback> callbacks = FetchTask.this.callbacks;
                        String giftKey = FetchTask.this.key;
                        String giftPath = FetchTask.this.path;
                        // Runs on the main thread; it reuses a pending disk load for the same key
                        // and path if one exists.
                        DiskLoader.LoadTask task = DiskLoader.findTask(giftKey, giftPath);
                        if (task == null) {
                            task = new DiskLoader.LoadTask(giftKey, giftPath);
                            synchronized (task.callbacks) {
                                task.callbacks.addAll(callbacks);
                            }
                            synchronized (DiskLoader.pendingTasks) {
                                DiskLoader.pendingTasks.add(task);
                            }
                            AppConfig.getInstance().execute(task);
                        } else {
                            synchronized (task.callbacks) {
                                task.callbacks.addAll(callbacks);
                            }
                        }
                        // if gift icon download success, need notify
                        GiftManager giftManager = AppWallManager.getInstance().giftManager;
                        String key = FetchTask.this.key;
                        // Before the manager has loaded, an empty list leaves no entity to mark.
                        List<GiftEntity> entities = giftManager.loaded ? giftManager.result.mGiftEntities : new ArrayList<GiftEntity>(0);
                        GiftEntity targetEntity = null;
                        if (key != null) {
                            // The loop stops at the first match; only an icon match triggers
                            // openGift, while a poster match just marks posterLoaded.
                            for (GiftEntity entity : entities) {
                                if (key.equals(entity.icon)) {
                                    entity.iconLoaded = true;
                                    targetEntity = entity;
                                    break;
                                }
                                if (key.equals(entity.poster)) {
                                    entity.posterLoaded = true;
                                    break;
                                }
                            }
                        }
                        if (targetEntity != null) {
                            giftManager.giftDispatcher.openGift(targetEntity);
                        }
                    }
                });
            } else {
                // download failed
                MainHandler.getInstance().handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Iterated without the lock, unlike the other accesses to callbacks.
                        for (ImageCallback callback : FetchTask.this.callbacks) {
                            callback.onLoadFailed(FetchTask.this.key);
                        }
                        FetchTask.this.callbacks.clear();
                    }
                });
            }
            // remove request
            synchronized (pendingRequests) {
                pendingRequests.remove(this);
            }
        }
    }
}
