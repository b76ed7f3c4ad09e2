/*
 * Posts delayed tasks to the main thread by name, so posting again under the same name replaces
 * the task still pending. Names map to int message ids through a shared registry. postTask removes
 * queued messages with that id before it sends, and handleMessage runs the task and then drops the
 * id, so a later post under that name gets a fresh id.
 */
package d.f.b.thread;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.privacy.AndroidUtils;

import java.util.LinkedList;
import java.util.List;

public class MainThreadHandler extends Handler {
	public static final MainThreadHandler INSTANCE = new MainThreadHandler();
	public static final KeyRegistry registry = new KeyRegistry();
	public static int nextId = 0;
	public MainThreadHandler() {
		super(Looper.getMainLooper());
	}

	public static void postTask(String key, Runnable task, long delay) {
		// A null key maps to -2, so all posts with a null key share one id and cancel one another.
		int threadKey = registry.idFor(key);
		MainThreadHandler i = INSTANCE;
		i.removeMessages(threadKey);
		i.sendMessageDelayed(i.obtainMessage(threadKey, task), delay);
	}

	@Override
	public void handleMessage(Message message) {
		Object o = message.obj;
		if (o instanceof Runnable)
			((Runnable) o).run();
		registry.removeById(message.what);
	}

	public static class KeyRegistry {
		public final List<TaskKey> keys = new LinkedList<>();

		// Returns the message id registered for the key, creating one if needed; -2 for a null key
		public int idFor(String name) {
			TaskKey key = null;
			if (name == null) return -2;
			synchronized (keys) {
				int s = AndroidUtils.sizeOf(keys);
				if (s != 0)
					for (TaskKey k : keys) {
						if (name.equals(k.key)) {
							key = k;
							break;
						}
					}
				if (key == null) {
					key = new TaskKey(name);
					keys.add(key);
				}
				return key.id;
			}
		}

		public void removeById(final int id) {
			synchronized (keys) {
				AndroidUtils.removeMatching(keys, o -> ((TaskKey) o).id == id);
			}
		}
	}

	public static class TaskKey {
		public final String key;
		public final int id;

		public TaskKey(String key) {
			this.key = key;
			this.id = nextId++;
		}
	}
}
