/*
 * Creates threads named prefix-0, prefix-1 and so on, counting up separately for each factory.
 */
package d.f.b.thread;

import java.util.concurrent.ThreadFactory;

public class NamedThreadFactory implements ThreadFactory {
	public String namePrefix;
	public int threadCount;

	public NamedThreadFactory(String namePrefix) {
		this.namePrefix = namePrefix;
	}

	@Override
	public Thread newThread(Runnable r) {
		return new Thread(r, namePrefix + '-' + threadCount++);
	}
}
