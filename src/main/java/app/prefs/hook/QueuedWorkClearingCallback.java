/*
 * A Handler.Callback wrapper that empties QueuedWork's static finisher collection for a fixed set
 * of message codes, then passes the message on to the wrapped callback. The collection is found by
 * reflection and its reference is cached in QueuedWorkHolder. A lookup that throws disables any
 * further attempts.
 */
package app.prefs.hook;

import android.os.Handler;
import android.os.Message;

import app.base.ToastUtils;
import app.privacy.AndroidUtils;

import java.util.LinkedList;
import java.util.concurrent.ConcurrentLinkedQueue;

public class QueuedWorkClearingCallback implements Handler.Callback {

    public Handler.Callback delegate;

    public QueuedWorkClearingCallback(Handler.Callback delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 101:
            case 102:
            case 103:
            case 104:
            case 115:
            case 116:
            case 137:
                // Drop the pending QueuedWork finishers before the message is handled
                if (QueuedWorkHolder.pendingWork == null && QueuedWorkHolder.hookAvailable) {
                    try {
                        if (AndroidUtils.isAndroidOOrLater()) {
                            // The field name and the collection type differ between releases
                            // before Android O and from O onward, so each branch casts to its own
                            // type.
                            QueuedWorkHolder.pendingWork = (LinkedList) ToastUtils.getStaticField("android.app.QueuedWork", "sFinishers");
                        } else {
                            QueuedWorkHolder.pendingWork = (ConcurrentLinkedQueue) ToastUtils.getStaticField("android.app.QueuedWork", "sPendingWorkFinishers");
                        }
                    } catch (Exception e) {
                        QueuedWorkHolder.hookAvailable = false;
                    }
                }
                if (QueuedWorkHolder.pendingWork != null) {
                    QueuedWorkHolder.pendingWork.clear();
                    break;
                }
                break;
        }
        if (this.delegate != null) {
            this.delegate.handleMessage(msg);
        }
        // Returning false lets Handler.dispatchMessage go on to run the Handler's own
        // handleMessage for this message.
        return false;
    }
}
