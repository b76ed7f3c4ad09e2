/*
 * Callable that performs one reflective call, stored as method, target and argument array, and
 * returns what the method returns.
 */
package concurrent;

import com.google.common.util.concurrent.SimpleTimeLimiter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

public final class MethodInvoker implements Callable {
  public final Method method;
  public final Object target;
  public final Object[] args;

  public MethodInvoker(Method method, Object target, Object[] args) {
    this.method = method;
    this.target = target;
    this.args = args;
  }

  // 调用指定方法
  @Override
  public Object call() throws Exception {
    Method method = this.method;
    Object target = this.target;
    Object[] args = this.args;
    try {
      // For a static method the target is ignored and a primitive result comes back boxed. Access
      // failures such as IllegalAccessException propagate as they are.
      return method.invoke(target, args);
    } catch (InvocationTargetException e) {
      // 如果有异常的话 重新抛出异常原因
      throw SimpleTimeLimiter.throwCause(e, false);
    }
  }
}
