/*
 * Posted to the main thread after each item of a CancelSignal batch, carrying the item, its index
 * and the batch size; run uses none of them.
 */
package app.storage.op;

public class ItemProgressRunnable implements Runnable {
    public final CancelSignal owner;
    public final int total;
    public final OperationTarget item;
    public final int index;

    public ItemProgressRunnable(CancelSignal owner, OperationTarget item, int index, int total) {
        this.owner = owner;
        this.item = item;
        this.index = index;
        this.total = total;
    }

    @Override
    public void run() {
        // Per-item results are not reported to the callback.
    }
}
