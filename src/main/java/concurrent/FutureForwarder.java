/*
 * Runnable that resolves one step of an ExecutionSequencer chain, either tying a settable future
 * to a source future or cancelling the pending task. It keeps its five collaborators in final
 * fields and uses them only in run.
 */
package concurrent;

import com.google.common.util.concurrent.ExecutionSequencer;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.google.common.util.concurrent.TrustedListenableFutureTask;

public final class FutureForwarder implements Runnable {
  public final TrustedListenableFutureTask future;
  public final SettableFuture settableFuture;
  public final ListenableFuture sourceFuture;
  public final ListenableFuture cancellationFuture;
  public final ExecutionSequencer.TaskNonReentrantExecutor executor;

  public FutureForwarder(
      TrustedListenableFutureTask future,
      SettableFuture settableFuture,
      ListenableFuture sourceFuture,
      ListenableFuture cancellationFuture,
      ExecutionSequencer.TaskNonReentrantExecutor executor) {
    this.future = future;
    this.settableFuture = settableFuture;
    this.sourceFuture = sourceFuture;
    this.cancellationFuture = cancellationFuture;
    this.executor = executor;
  }

  @Override
  public void run() {
    TrustedListenableFutureTask future = this.future;
    SettableFuture settableFuture = this.settableFuture;
    ListenableFuture sourceFuture = this.sourceFuture;
    ListenableFuture cancellationFuture = this.cancellationFuture;
    ExecutionSequencer.TaskNonReentrantExecutor executor = this.executor;
    // Once the task is done, settableFuture follows sourceFuture and completes with its result,
    // failure or cancellation.
    if (future.isDone()) {
      // 任务已完成，将sourceFuture的结果转交给settableFuture
      settableFuture.setFuture(sourceFuture);
    } else if (cancellationFuture.isCancelled() && executor.trySetCancelled()) {
      // Reached only when the task is unfinished, cancellation was seen and trySetCancelled
      // returned true; false cancels without interrupting a running thread.
      future.cancel(false);
    }
  }
}
