/*
 * onCreate runs in a fixed order: the language-wrapped context, the orientation snapshot,
 * onPreCreate, inflation, setupActivity, then initView. Subclasses override these hooks instead of
 * onCreate. The paused flag and the pendingTasks queue are shared by the lifecycle callbacks and
 * runWhenResumed. Together they defer work until the screen is in the foreground again, and work
 * still queued when the screen is destroyed is dropped.
 */
package com.prisario.base.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import app.base.MainHandler;
import app.base.ResUtils;
import app.language.LanguageHelper;
import app.privacy.AndroidUtils;
import app.taskqueue.TaskKeyMatcher;
import app.taskqueue.TaskQueue;
import app.ui.sheet.ActivityTask;
import app.ui.sheet.BaseFragment;
import d.f.b.thread.AppConfig;

import music.mixer.audio.effect.dj.mixer.R;

/**
 * Base of every screen: inflates getLayoutId as the content view, then hands it to initView.
 * onPreCreate runs first and may end the launch; background work runs through startLoading,
 * processInBackground and onBackgroundResult; tasks can wait for the next resume.
 */
public abstract class BActivity extends AppCompatActivity {
    /**
     * The view inflated from getLayoutId; it stays null when onPreCreate ends the launch.
     */
    public View rootView;
    /**
     * Last known orientation, so onOrientationChanged fires only when it really flips.
     */
    public boolean landscape;
    /**
     * Set in onPause before the superclass call and cleared in onResume; runWhenResumed reads it
     * on the main thread.
     */
    public boolean paused;
    /**
     * Created lazily by the first task that has to wait.
     */
    public TaskQueue pendingTasks;

    public abstract int getLayoutId();

    /**
     * Runs before the content view is set. Returning true means the launch is unusable: the
     * activity finishes without a view.
     */
    public boolean onPreCreate(Bundle savedInstanceState) {
        return false;
    }

    public abstract void initView(View rootView, Bundle savedInstanceState);

    /** Runs after the content view is set and before initView. */
    public void setupActivity() {
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LanguageHelper.wrapContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LanguageHelper.onActivityCreated(this);
        // The orientation is captured before onPreCreate so subclasses can read it there.
        landscape = ResUtils.isLandscape(getResources().getConfiguration());
        // onPreCreate runs after super.onCreate but before any view exists. A true result finishes
        // the activity, and setupActivity and initView never run.
        if (onPreCreate(savedInstanceState)) {
            finish();
            return;
        }
        rootView = getLayoutInflater().inflate(getLayoutId(), null);
        setContentView(rootView);
        setupActivity();
        initView(rootView, savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // This callback arrives only for configuration changes the activity handles itself. Other
        // changes, such as a size change, pass without calling onOrientationChanged.
        boolean isLandscape = ResUtils.isLandscape(newConfig);
        if (landscape != isLandscape) {
            landscape = isLandscape;
            onOrientationChanged(isLandscape);
        }
    }

    public void onOrientationChanged(boolean isLandscape) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        LanguageHelper.onActivityResumed(this);
        // Cleared before the queued tasks run, so those that call runWhenResumed run at once.
        paused = false;
        if (pendingTasks != null) {
            pendingTasks.runAll();
        }
    }

    @Override
    protected void onPause() {
        // The flag is raised before super.onPause, so a task submitted during pausing is queued
        // rather than run.
        paused = true;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        LanguageHelper.onActivityDestroyed(this);
        if (pendingTasks != null) {
            // Queued tasks are discarded rather than run, so none touches a destroyed screen.
            pendingTasks.tasks.clear();
        }
        super.onDestroy();
    }

    /** Runs processInBackground off the main thread, then onBackgroundResult on it. */
    public void startLoading() {
        // The task carries null data, so processInBackground receives null from this entry point.
        AppConfig.getIoExecutor().execute(new ActivityTask(this, null));
    }

    public Object processInBackground(Object data) {
        return null;
    }

    public void onBackgroundResult(Object data, Object result) {
    }

    /** Replaces the main fragment, optionally keeping the old one on the back stack. */
    public void showFragment(BaseFragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The fragment's simple class name is its tag, so it can be found again with
        // findFragmentByTag.
        transaction.replace(R.id.main_fragment_container, fragment, fragment.getClass().getSimpleName());
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        // Allowing state loss lets the switch happen even after onSaveInstanceState. The change
        // may then be lost if the activity is restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Runs the task now when resumed, otherwise at the next onResume. With replace set, queued
     * tasks under the same key are dropped first.
     */
    public void runWhenResumed(final TaskQueue.Task task, final boolean replace) {
        // The paused flag and the queue are touched only on the main thread. Calls from other
        // threads re-post themselves and take this branch later.
        if (AppConfig.isMainThread()) {
            if (!paused) {
                task.run();
                return;
            }
            if (pendingTasks == null) {
                pendingTasks = new TaskQueue();
            }
            if (replace) {
                // Only with replace set: queued tasks matched by key are removed, so the newest
                // task for that key is the one left to run.
                AndroidUtils.removeMatching(pendingTasks.tasks, new TaskKeyMatcher(pendingTasks, task.key));
            }
            pendingTasks.tasks.add(task);
            return;
        }
        MainHandler.getInstance().handler.post(new Runnable() {
            @Override
            public void run() {
                BActivity.this.runWhenResumed(task, replace);
            }
        });
    }
}
