/*
 * Describes one operation on a UriTarget: its path, its target, and an int-returning execute step.
 */
package app.storage.op;

import android.content.Context;

import app.storage.model.UriTarget;

public interface OperationTarget<T extends UriTarget> {
    String getPath();
    T getTarget();
    int execute(Context context, boolean synchronize, CancelSignal cancellationSignal);
}
