/*
 * Holds one shared network task per URL and one state per tag, both guarded by lock. start turns a
 * SingleUrlTask or UrlListTask into DownloadRequests, and obtainTask reuses or creates the URL's
 * task and registers the caller's tag state. Each new task is then executed once. cancel drops a
 * tag and cancels only the URLs that no remaining tag still needs. The public entry points re-post
 * themselves through MainHandler when called off the main thread or while holding lock. The notify
 * methods fan every tag's events out to the global listener set.
 */
package download.task;

import app.base.AppContext;
import app.base.MainHandler;
import app.base.ToastUtils;
import d.f.b.thread.AppConfig;
import download.DownloadEngine;
import download.DownloadListener;
import download.SingleUrlTask;
import download.UrlListTask;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class DownloadTaskQueue extends DownloadEngine {
    /**
     * Shared by tags. Entries are removed by NotifyEndTask when a download ends, or by cancel.
     */
    public final Map<String, DownloadTask> tasks;
    /**
     * Keyed by tag name. Entries leave the map once their state is 3, or on cancel.
     */
    public final Map<String, DownloadTagState> tagStates;
    /**
     * Guards both maps; NotifyStartTask, NotifyEndTask and the progress fan-out also hold it.
     */
    public final Object lock;
    /**
     * These listeners receive start, progress and end events for every tag, in addition to each
     * tag's own listener.
     */
    public final Set<DownloadListener> listeners;

    public DownloadTaskQueue() {
        this.tasks = new HashMap<>();  // url -> Task
        this.tagStates = new HashMap<>(); // tag → 状态
        this.lock = new Object();
        listeners=new HashSet<>();
    }

    public void cancel(final String tag) {
        // Re-posting when the caller holds the lock defers the work until that caller's
        // synchronized block, such as NotifyEndTask's loop over tagStates, has finished.
        if (!AppConfig.isMainThread()||Thread.holdsLock(lock)) {
            MainHandler.getInstance().handler.post(  new Runnable() {
                                             @Override
                                             public void run() {
                                                 cancel(tag);
                                             }
                                         }
            );
            return;
        }
        synchronized (lock) {
            // 1.找出并移除该标签管理的所有URL
            DownloadTagState state = tagStates.remove(tag);
            // An unknown or already removed tag leaves nothing to cancel.
            if (state == null) return;

            // 2.切断Listener，这样`startTask`发生时回调不会走到旧的Listener里
            state.setListener(null);
            List<String> myUrls = state.getUrls();

            // 3.遍历所有存活的标签，看这些URL是否还被别人用着
            Collection<DownloadTagState> remainingStates = tagStates.values();
            // A URL shared with another live tag keeps downloading. For example, if tags A and B
            // both hold URL X, cancelling A leaves X's task running for B.
            for (String url : myUrls) {
                boolean isUrlStillNeeded = false;

                // 检查是否有其他标签用这个URL
                for (DownloadTagState remain : remainingStates) {
                    if (remain.isReady(url)) {
                        isUrlStillNeeded = true;
                        break;
                    }
                }

                // 没人要了，且任务还是存在的，那么执行物理撤销
                if (!isUrlStillNeeded) {
                    // With the entry removed, a later obtainTask for the same URL builds a fresh
                    // DownloadTask.
                    DownloadTask task = tasks.remove(url);
                    if (task != null) {
                        task.result.cancel(); // 发出取消信号
                    }
                }
            }
        }
    }

    /**
     * The parameter is the public download.DownloadTask, not this package's DownloadTask.
     */
    public void start(final download.DownloadTask task) {
        if (!AppConfig.isMainThread()||Thread.holdsLock(lock)) {
            MainHandler.getInstance().handler.post(  new Runnable() {
                                                 @Override
                                                 public void run() {
                                                     start(task);
                                                 }
                                             }
            );
            return;
        }
        if(task instanceof SingleUrlTask){
            SingleUrlTask singleTask =(SingleUrlTask)task;
            String tag = null;
            int tagCode = 0;
            // A non-null path becomes the request tag. That makes DownloadTask wrap the download
            // in ConditionalStep, with status as the tagCode.
            if (singleTask.path != null) {
                tag = singleTask.path;
                tagCode = singleTask.status;
            }
            //准备资源和数据
            String url = singleTask.url;
            DownloadRequest request = new DownloadRequest();
            request.url = url;
            request.savePath = singleTask.storage.resolveSamplerPath(url);
            request.mode = 0;
            request.downloadedBytes = 0L;
            request.tag = tag;//用于条件下载
            request.tagCode = tagCode;
            request.connectTimeout = 15000;
            request.readTimeout = 30000;
            request.retryCount = 1;
            request.autoRetry = true;
            request.mapper = null;
            request.showHint = false;

            // 2. 分配任务
            DownloadTask networkTask = obtainTask(request,singleTask);

            // Checked and set on the main thread before execute, so a reused task is never
            // executed twice.
            if (!networkTask.started) {
                networkTask.started = true;
                // Falls back to the app's network executor and stores it on the caller's task for
                // later calls.
                if (singleTask.executor == null) {
                    singleTask.executor = AppConfig.getNetExecutor();
                }
                singleTask.executor.execute(networkTask);
            }

        }else if(task instanceof UrlListTask){
            UrlListTask listTask =(UrlListTask)task;
            String tag = null;
            int tagCode = 0;
            if (listTask.path != null) {
                tag = listTask.path;
                tagCode = listTask.status;
            }

            // Each URL gets its own request and network task, and all of them carry the list's
            // tag. obtainTask creates the batch tag state on the first iteration, and later
            // iterations look it up again by callBack.getName().
            for (String url:listTask.urls) {
                //准备资源和数据
                DownloadRequest request = new DownloadRequest();
                request.url = url;
                request.savePath = listTask.storage.resolveSamplerPath(url);
                request.mode = 0;
                request.downloadedBytes = 0L;
                request.tag = tag;//用于条件下载
                request.tagCode = tagCode;
                request.connectTimeout = 15000;
                request.readTimeout = 30000;
                request.retryCount = 1;
                request.autoRetry = true;
                request.mapper = null;
                request.showHint = false;

                // 2. 分配任务
                DownloadTask networkTask = obtainTask(request,listTask);

                if (!networkTask.started) {
                    networkTask.started = true;
                    if (listTask.executor == null) {
                        listTask.executor = AppConfig.getNetExecutor();
                    }
                    listTask.executor.execute(networkTask);
                }
            }
        }
    }

    /**
     * Works entirely under lock. It looks up or creates the URL's task, creates the caller's tag
     * state when it is missing, and then binds the caller's listener to that state.
     */
    public final DownloadTask obtainTask(DownloadRequest req, download.DownloadTask callBack) {
        DownloadTagState tagState;
        DownloadTask networkTask;

        synchronized (lock) {
            networkTask = tasks.get(req.url);
            tagState = tagStates.get(callBack.getName());

            // A cancelled task is replaced rather than reused, so a URL that was cancelled earlier
            // can be downloaded again; the new task has started false.
            if(networkTask ==null||networkTask.result.isCancelled()){
                Objects.requireNonNull(req.url, "DownloadTask : DownloadUrl cannot be null");
                Objects.requireNonNull(req.savePath, "DownloadTask : DownloadSaveFilePath cannot be null");
                // start always sets downloadedBytes to 0, so requests built by start never show
                // this toast.
                if (req.downloadedBytes > 0) {
                    ToastUtils.showToast(AppContext.getInstance().context, 0, "正在使用弱网环境,请在正式版时取消此操作");
                }
                networkTask = new DownloadTask(this, req);
                tasks.put(req.url, networkTask);
            }

            if (tagState == null) {
                // 2.注册TagState，并关联listener和urls
                if (callBack instanceof SingleUrlTask) {
                    SingleUrlTask singleUrlTask = (SingleUrlTask) callBack;
                    // A single task with no name uses its URL as the tag.
                    String tag = singleUrlTask.name == null ? singleUrlTask.url : singleUrlTask.name;
                    tagState = new SingleDownloadTag(this, tag, singleUrlTask.url);
                } else if (callBack instanceof UrlListTask) {
                    UrlListTask batchUrlTask = (UrlListTask) callBack;
                    // An unnamed batch takes the list's hashCode as its name and writes it back
                    // onto the task, so lists with equal contents map to the same tag.
                    if (batchUrlTask.name == null) {
                        batchUrlTask.name = String.valueOf(batchUrlTask.urls.hashCode());
                    }
                    // Passing total 0 makes BatchDownloadTag count 1000 per URL and add fractions
                    // of that.
                    tagState = new BatchDownloadTag(this, batchUrlTask.name, batchUrlTask.urls, 0);
                } else {
                    throw new IllegalArgumentException("Unknown download request!");
                }
                tagStates.put(tagState.tag, tagState);
            }

            // Also runs for an existing state, so the latest caller's listener replaces any
            // earlier one for that tag.
            tagState.setListener(callBack.getListener());
            return networkTask;
        }
    }

    /**
     * For a known tag, this swaps its listener. For an unknown tag whose URL is already
     * downloading, it creates a SingleDownloadTag so the listener gets that URL's remaining
     * events.
     */
    public void attachListener(final String tag, final String url, final DownloadListener listener) {
        if (!AppConfig.isMainThread()||Thread.holdsLock(lock)) {
            MainHandler.getInstance().handler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            attachListener(tag, url, listener);
                        }
                    }
            );
            return;
        }
        synchronized (lock) {
            // 尝试找到已有的State
            DownloadTagState ts = tagStates.get(tag);

            // 附加listener回调
            if (ts != null) {
                ts.setListener(listener);
            } else if (url != null && tasks.containsKey(url)) {
                // 任务正在下载中，但这个Tag还未被注册，立即补上这个TagState
                SingleDownloadTag newState = new SingleDownloadTag(this, tag, url);
                newState.setListener(listener);
                tagStates.put(tag, newState);
            }
        }
    }

    /**
     * The tag states call these while the queue lock is held, and the string they pass is the tag
     * name.
     */
    public void notifyStart(final String url) {
        for (DownloadListener l : listeners) {
            l.onStart(url);
        }
    }

    public void notifyError(final String url, final int result) {
        for (DownloadListener l : listeners) {
            l.onError(url, result);
        }
    }

    public void notifyProgress(final String url, final long downloaded, final long total) {
        for (DownloadListener l : listeners) {
            l.onProgress(url, downloaded, total);
        }
    }


}
