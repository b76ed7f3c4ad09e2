/*
 * Base fragment bound to a BActivity that inflates getLayoutId into rootView and passes it to
 * initView, runs work on an IO executor and delivers results back on the UI thread, and queues
 * tasks until the fragment is resumed. viewDestroyed gates the background path: it is false only
 * between onCreateView and onDestroyView, and results are dropped outside that span. resumed gates
 * runWhenResumed, whose queue is drained in onResume and cleared in onDestroyView.
 */
package app.ui.sheet;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.prisario.base.activity.BActivity;

import app.base.MainHandler;
import app.base.ResUtils;
import d.f.b.thread.AppConfig;
import app.taskqueue.TaskKeyMatcher;
import app.taskqueue.TaskQueue;
import app.privacy.AndroidUtils;

public abstract class BaseFragment<T extends BActivity> extends Fragment {
    public T activity;
    public boolean landscape;
    public TaskQueue pendingTasks;
    public boolean resumed;
    public View rootView;
    /**
     * Starts true so background work requested before any view exists is skipped.
     */
    public boolean viewDestroyed = true;

    /**
     * Checks viewDestroyed before processInBackground and again before posting to the activity's
     * UI thread; UiCallbackTask checks once more before onBackgroundResult, because the view can
     * be destroyed during each gap.
     */
    private class BackgroundTask implements Runnable {
        private final Object data;

        private class UiCallbackTask implements Runnable {
            private final BackgroundTask backgroundTask;
            private final Object result;

            private UiCallbackTask(BackgroundTask backgroundTask, Object obj) {
                this.backgroundTask = backgroundTask;
                this.result = obj;
            }

            @Override
            public void run() {
                if (!BaseFragment.this.viewDestroyed) {
                    BaseFragment.this.onBackgroundResult(this.backgroundTask.data, this.result);
                }
            }
        }

        public BackgroundTask(Object obj) {
            this.data = obj;
        }

        @Override
        public void run() {
            if (!BaseFragment.this.viewDestroyed) {
                Object processInBackground = BaseFragment.this.processInBackground(this.data);
                if (!BaseFragment.this.viewDestroyed && BaseFragment.this.activity != null) {
                    BaseFragment.this.activity.runOnUiThread(new UiCallbackTask(this, processInBackground));
                }
            }
        }
    }

    public abstract void initView(View view, LayoutInflater layoutInflater, Bundle bundle);

    public abstract int getLayoutId();

    public Object processInBackground(Object data) {
        return null;
    }

    public void onBackgroundResult(Object data, Object result) {
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // onAttach normally sets activity already; getActivity is only the fallback.
        if (this.activity == null) {
            this.activity = (T) getActivity();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        if (this.activity == null) {
            this.activity = (T) getActivity();
        }
        this.landscape = ResUtils.isLandscape(this.activity.getResources().getConfiguration());
        // Inflated without a parent, so the layout's root params are not resolved against the
        // container.
        this.rootView = layoutInflater.inflate(getLayoutId(), null);
        // Cleared before initView, so background work started from initView is not dropped.
        this.viewDestroyed = false;
        initView(this.rootView, layoutInflater, bundle);
        return this.rootView;
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        boolean isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (this.landscape != isLandscape) {
            this.landscape = isLandscape;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        this.resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        this.resumed = true;
        // pendingTasks is created lazily by runWhenResumed and stays null if nothing was ever
        // queued.
        if (this.pendingTasks != null) {
            this.pendingTasks.runAll();
        }
    }

    @Override
    public void onDestroyView() {
        this.viewDestroyed = true;
        if (this.pendingTasks != null) {
            // Queued tasks are dropped with the view, so none of them runs against a destroyed
            // view on the next resume.
            this.pendingTasks.tasks.clear();
        }
        super.onDestroyView();
    }

    public void runInBackground(Object obj) {
        // Each call submits a new BackgroundTask to AppConfig's IO executor; repeated calls are
        // not merged.
        AppConfig.getIoExecutor().execute(new BackgroundTask(obj));
    }

    @Override
    public void onAttach(Activity activity) {
        this.activity = (T) activity;
        super.onAttach(activity);
    }

    public void runWhenResumed(final TaskQueue.Task task, final boolean replace) {
        // pendingTasks is only touched on the main thread: calls from other threads are reposted
        // to the main handler and re-enter this method there.
        if (AppConfig.isMainThread()) {
            if (this.resumed) {
                task.run();
                return;
            }
            if (this.pendingTasks == null) {
                this.pendingTasks = new TaskQueue();
            }
            TaskQueue pendingTasks = this.pendingTasks;
            // With replace, queued tasks matched by TaskKeyMatcher for this key are removed first,
            // so the new task replaces them.
            if (replace) {
                String key = task.key;
                AndroidUtils.removeMatching(pendingTasks.tasks, new TaskKeyMatcher(pendingTasks, key));
            }
            pendingTasks.tasks.add(task);
            return;
        }
        MainHandler.getInstance().handler.post(new Runnable() {
            @Override
            public void run() {
                BaseFragment.this.runWhenResumed(task, replace);
            }
        });
    }

    @Override
    public Context getContext() {
        return this.activity;
    }
}
