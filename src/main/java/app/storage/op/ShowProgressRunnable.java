/*
 * Opens or refreshes the DialogProgress screen on the main thread, passing the task id, progress
 * index and total as extras; AccreditLauncher sends -1 for both. Nothing is started while the task
 * is paused or has no progressDialog, so progress posted during a pause is not shown.
 */
package app.storage.op;

import android.content.Context;
import android.content.Intent;

import com.prisario.file.dialog.DialogProgress;

public class ShowProgressRunnable implements Runnable {
    public final CancelSignal owner;
    public final int progress;
    public final int total;

    public ShowProgressRunnable(CancelSignal owner, int progress, int total) {
        this.owner = owner;
        this.progress = progress;
        this.total = total;
    }

    @Override
    public void run() {
        if (owner.progressDialog != null && !owner.paused.get()) {
            Context context = owner.context;
            Intent intent = new Intent(context, DialogProgress.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("key_task_id", owner.taskId);
            intent.putExtra("key_progress", progress);
            intent.putExtra("key_total", total);
            context.startActivity(intent);
        }
    }
}
