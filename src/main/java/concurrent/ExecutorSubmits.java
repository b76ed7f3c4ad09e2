package concurrent;

import com.google.common.util.concurrent.ListeningExecutorService;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * Static forms of the {@link ListeningExecutorService} submit methods that take the service as
 * their first argument.
 */
public final class ExecutorSubmits {

  // 返回一个 Future 表示任务的完成，Future 的 get() 方法返回 null
  public static Future submitRunnable(ListeningExecutorService service, Runnable runnable) {
    // The returned futures are ListenableFutures typed as Future; a shut-down service rejects the
    // task with RejectedExecutionException.
    return service.submit(runnable);
  }

  // 有结果的运行 Future 的 get() 方法返回传入的结果
  public static Future submitRunnableWithValue(ListeningExecutorService service, Runnable runnable, Object value) {
    return service.submit(runnable, value);
  }

  // 有结果的运行 Future 的 get() 方法返回返回值
  public static Future submitCallable(ListeningExecutorService service, Callable callable) {
    return service.submit(callable);
  }
}
