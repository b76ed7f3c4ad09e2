/*
 * Each progress post relaunches this screen, and onNewIntent replaces the stored intent before
 * update runs. update redraws the bar, or finishes when the task has ended or progress has reached
 * total. The task id from the latest intent is kept so that the cancel button signals that task.
 * Back is swallowed and outside touches are disabled, so the cancel button is the only way for the
 * user to leave.
 */
package com.prisario.file.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.media.TaskExecutor;
import app.storage.op.CancelSignal;

import music.mixer.audio.effect.dj.mixer.R;

/**
 * Progress screen of a running file task. It is started again for every progress post
 * (key_task_id, key_progress, key_total); -1/-1 shows an open-ended wait. It closes itself once
 * progress reaches total or the task is gone; cancel stops the task.
 */
public class DialogProgress extends Activity implements View.OnClickListener {
    public ProgressBar progressBar;
    public TextView progressText;
    /**
     * The id from the latest intent, kept for onClick.
     */
    public int taskId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.libfile_dialog_progress);
        setFinishOnTouchOutside(false);
        findViewById(R.id.libfile_progress_root).setBackground(TaskExecutor.getInstance().getDialogBackground());
        progressBar = findViewById(R.id.libfile_progress_bar);
        progressText = findViewById(R.id.libfile_progress_text);
        findViewById(R.id.libfile_progress_cancel).setOnClickListener(this);
        update(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest post.
        setIntent(intent);
        update(intent);
    }

    public void update(Intent intent) {
        taskId = intent.getIntExtra("key_task_id", 0);
        int progress = intent.getIntExtra("key_progress", -1);
        int total = intent.getIntExtra("key_total", -1);
        // Missing extras default to -1/-1. For example, progress 10 with total 10 closes the
        // screen, and so does a task id with no live task.
        if (CancelSignal.getTask(taskId) == null || (total >= 0 && progress >= total)) {
            finish();
            return;
        }
        // A negative total shows the open-ended spinner with no text.
        if (total < 0) {
            progressBar.setIndeterminate(true);
            progressText.setText("");
        } else {
            progressBar.setIndeterminate(false);
            // Max is set before progress, so the value is checked against the new total; progress
            // 3 of total 10 reads "3/10".
            progressBar.setMax(total);
            progressBar.setProgress(progress);
            progressText.setText(progress + "/" + total);
        }
    }

    @Override
    public void onClick(View v) {
        CancelSignal task = CancelSignal.getTask(taskId);
        if (task != null) {
            // Only the task's cancel signal is raised here; the screen closes without waiting for
            // the task to stop.
            task.cancelSignal.cancel();
        }
        finish();
    }

    /**
     * Left empty so the back key cannot hide the dialog while the task runs.
     */
    @Override
    public void onBackPressed() {
    }
}
