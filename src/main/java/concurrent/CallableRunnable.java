/*
 * Adapts a Callable to Runnable by calling it and discarding its result, so failures are the only
 * thing run can pass on.
 */
package concurrent;

import com.google.common.base.Throwables;

import java.util.concurrent.Callable;

public final class CallableRunnable implements Runnable {
  public final Callable callable;

  public CallableRunnable(Callable callable) {
    this.callable = callable;
  }

  // 运行给定Callable，如果有未检测异常抛出来，即抛出异常，受检异常则包装成RuntimeException
  @Override
  public void run() {
    try {
      callable.call();
    } catch (Exception ex) {
      Throwables.throwIfUnchecked(ex);
      throw new RuntimeException(ex);
    }
  }
}
