/*
 * Cooperative cancellation: the owner calls cancel, and the task checks isCancelled between steps.
 */
package app.base;

/** A flag a task polls to learn that it was cancelled. */
public class CancelToken {
    /**
     * volatile, so a cancel from one thread is seen by a task polling on another.
     */
    private volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
