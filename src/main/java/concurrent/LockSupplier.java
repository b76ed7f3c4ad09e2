/*
 * Supplier handing out a new non-fair ReentrantLock on each get; INSTANCE can be shared since it
 * holds no state.
 */
package concurrent;

import com.google.common.base.Supplier;

import java.util.concurrent.locks.ReentrantLock;

public final class LockSupplier implements Supplier {
  public static final LockSupplier INSTANCE = new LockSupplier();

  // 提供一个新实例
  @Override
  public Object get() {
    return new ReentrantLock(false);
  }
}
