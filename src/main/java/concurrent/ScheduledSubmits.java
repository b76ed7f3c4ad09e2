package concurrent;

import com.google.common.util.concurrent.ListeningScheduledExecutorService;

import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Static forms of the {@link ListeningScheduledExecutorService} schedule methods that take the
 * service as their first argument.
 */
public final class ScheduledSubmits  {

  // Runnable 任务被延迟时间唤醒并处理
  public static ScheduledFuture scheduleRunnable(ListeningScheduledExecutorService service, Runnable runnable, long delay, TimeUnit timeUnit) {
    // A zero or negative delay runs the task as soon as possible.
    return service.schedule(runnable, delay, timeUnit);
  }

  // Callable 任务被延迟时间唤醒并处理
  public static ScheduledFuture scheduleCallable(ListeningScheduledExecutorService service, Callable callable, long delay, TimeUnit timeUnit) {
    return service.schedule(callable, delay, timeUnit);
  }

  // Runnable 任务无限期循环延迟了 initialDelay 时间之后，每隔 period 时间间隔执行
  public static ScheduledFuture scheduleAtFixedRate(ListeningScheduledExecutorService service, Runnable runnable, long initialDelay, long period, TimeUnit unit) {
    // period must be positive. A late run delays the next instead of overlapping it; a run that
    // throws stops all later runs.
    return service.scheduleAtFixedRate(runnable, initialDelay, period, unit);
  }

  // Runnable 任务在initialDelay 后开始执行，然后在它执行结束后 delay 相应的时间执行
  public static ScheduledFuture scheduleWithFixedDelay(ListeningScheduledExecutorService service, Runnable runnable, long initialDelay, long delay, TimeUnit unit) {
    // The delay counts from the end of each run, so slow runs stretch the interval; delay must be
    // positive.
    return service.scheduleWithFixedDelay(runnable, initialDelay, delay, unit);
  }
}
