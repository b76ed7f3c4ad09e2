/*
 * Callback pair for an OperationTarget: sync receives a success flag, and onFinished receives only
 * the operation.
 */
package app.storage.op.sync;

import android.content.Context;

import app.storage.model.UriTarget;
import app.storage.op.OperationTarget;

public interface SyncHandler {
    void sync(Context context, OperationTarget<? extends UriTarget> operationTarget, boolean success);
    void onFinished(Context context, OperationTarget<? extends UriTarget> operationTarget);
}
