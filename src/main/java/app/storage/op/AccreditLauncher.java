/*
 * Posted to the main thread by CancelSignal.run when an item returns 2, while the worker waits on
 * accreditLatch. It switches the progress screen to the -1/-1 state and opens ActivityAccredit
 * with the task id.
 */
package app.storage.op;

import android.content.Context;
import android.content.Intent;

import com.prisario.file.dialog.ActivityAccredit;

public class AccreditLauncher implements Runnable {
    public final CancelSignal task;

    public AccreditLauncher(CancelSignal task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Nothing is shown when the task has no progressDialog.
        if (task.progressDialog != null) {
            task.mainHandler.post(new ShowProgressRunnable(task, -1, -1));
            Context context = task.context;
            Intent intent = new Intent(context, ActivityAccredit.class);
            intent.putExtra("key_task_id", task.taskId);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
