/*
 * Matches queued tasks whose key equals the given key. The queue argument is not stored.
 */
package app.taskqueue;

import app.base.ObjectMatcher;

public class TaskKeyMatcher implements ObjectMatcher {
    public final String key;

    public TaskKeyMatcher(TaskQueue queue, String key) {
        this.key = key;
    }

    @Override
    public boolean matches(Object other) {
        TaskQueue.Task t = (TaskQueue.Task) other;
        // key must be non-null. A task whose key is null simply fails to match.
        return key.equals(t.key);
    }
}
