/*
 * Supplier that creates a new non-fair Semaphore on each get, each starting with the permit count
 * given at construction.
 */
package concurrent;

import com.google.common.base.Supplier;

import java.util.concurrent.Semaphore;

public final class SemaphoreSupplier implements Supplier {
  // 许可证数量
  public final int permits;

  public SemaphoreSupplier(int permits) {
    this.permits = permits;
  }

  // 提供一个新的非公平Semaphore
  @Override
  public Object get() {
    return new Semaphore(permits, false);
  }
}
