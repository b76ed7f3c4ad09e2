package concurrent;

import java.util.concurrent.Callable;

/**
 * {@code Callable} implementation that always returns a fixed value when called.
 */
public final class ConstantCallable implements Callable {
  /**
   * Returned as is by every call; null is accepted.
   */
  public final Object value;

  public ConstantCallable(Object value) {
    this.value = value;
  }

  // 返回给定值
  @Override
  public Object call() {
    return value;
  }
}
