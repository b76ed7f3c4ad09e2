/*
 * Blocking queue whose overridden insert methods each remove an equal element first. Re-adding a
 * task therefore moves it to the tail instead of queuing it twice.
 */
package d.f.b.thread;

import java.util.Collection;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class UniqueTaskQueue<E> extends LinkedBlockingQueue<E> {

	@Override
	public boolean add(E e) {
		remove(e);
		return super.add(e);
	}

	@Override
	public boolean addAll(Collection<? extends E> c) {
		// Equal elements that are already queued are dropped before c is appended at the tail.
		removeAll(c);
		return super.addAll(c);
	}

	@Override
	public boolean offer(E e) {
		remove(e);
		return super.offer(e);
	}

	@Override
	public boolean offer(E e, long timeout, TimeUnit unit)
		throws InterruptedException {
		remove(e);
		return super.offer(e, timeout, unit);
	}

	@Override
	public void put(E e) throws InterruptedException {
		remove(e);
		super.put(e);
	}

}
