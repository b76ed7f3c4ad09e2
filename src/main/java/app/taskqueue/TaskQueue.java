/*
 * Holds keyed Runnable tasks in insertion order and runs them first-in, first-out.
 */
package app.taskqueue;

import java.util.LinkedList;
import java.util.List;

public class TaskQueue
{
  public final List<Task> tasks = new LinkedList<Task>();

  public static abstract class Task implements Runnable
  {
    public final String key;

    public Task(String key)
    {
      this.key = key;
    }
  }

  public void runAll()
  {
    // Each task is removed before it runs, so tasks it adds also run in this loop. An exception
    // stops the loop and leaves the remaining tasks queued.
    while (!tasks.isEmpty())
      tasks.remove(0).run();
  }
}
