/*
 * Delivers a batch's final list on the main thread to the owner's callback, passing the list size
 * as count; without a callback, the result is dropped.
 */
package app.storage.op;

import java.util.List;

public class NotifyResultRunnable implements Runnable {
    public final CancelSignal owner;
    public final List results;

    public NotifyResultRunnable(CancelSignal owner, List results) {
        this.owner = owner;
        this.results = results;
    }

    @Override
    public void run() {
        if (owner.callback != null) {
            owner.callback.onResult(results, results.size());
        }
    }
}
