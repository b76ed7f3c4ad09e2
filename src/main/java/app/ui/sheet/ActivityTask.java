/*
 * Calls the activity's processInBackground with the stored data on whatever thread runs this task,
 * then hands data and result to onBackgroundResult on the UI thread.
 */
package app.ui.sheet;

import com.prisario.base.activity.BActivity;

public class ActivityTask implements Runnable {
    public final BActivity activity;
    public final Object data;

    public ActivityTask(BActivity baseActivity, Object obj) {
        this.activity = baseActivity;
        this.data = obj;
    }

    @Override
    public void run() {
        // Destruction is checked before the work, before posting and again in the UI callback,
        // because the activity can be destroyed during each of those gaps.
        if (!this.activity.isDestroyed()) {
            Object result = this.activity.processInBackground(this.data);
            if (!this.activity.isDestroyed()) {
                this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!ActivityTask.this.activity.isDestroyed()) {
                            ActivityTask.this.activity.onBackgroundResult(ActivityTask.this.data, result);
                        }
                    }
                });
            }
        }
    }
}
