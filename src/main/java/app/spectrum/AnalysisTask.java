/*
 * Base for background analysis jobs run as `Runnable`. Each task owns a fresh cancel token and
 * posts progress through a shared `Handler`. Equality depends only on the audio item, so a
 * repeated request for the same item is recognized.
 */
package app.spectrum;

import android.os.Handler;

import app.base.CancelToken;
import com.prisario.mix.data.AudioItem;

public abstract class AnalysisTask implements Runnable {
    public final AudioItem item;
    public final float interval;
    public final int divisions;
    public final CancelToken token;
    public final Handler handler;

    public void postStatus(int status, AnalysisMessage msg) {
        msg.status = status;
        // Posts with what 0 and the message object as obj, reusing the same object on every post.
        handler.obtainMessage(0, msg).sendToTarget();
    }

    public AnalysisTask(AudioItem item, float interval, int divisions, Handler handler) {
        this.item = item;
        this.interval = interval;
        this.divisions = divisions;
        this.handler = handler;
        this.token = new CancelToken();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AnalysisTask that = (AnalysisTask) o;
        // Equal items make tasks equal regardless of interval, divisions or handler.
        return item.equals(that.item);
    }

}
