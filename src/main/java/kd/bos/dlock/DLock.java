package kd.bos.dlock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A lock by name, shared by everyone in this process who asks for the same name.
 */
public final class DLock {

	private static final Map<String, ReentrantLock> LOCKS = new ConcurrentHashMap<>();

	private final ReentrantLock lock;
	private boolean fast;

	private DLock(ReentrantLock lock) {
		this.lock = lock;
	}

	public static DLock create(String name) {
		return new DLock(LOCKS.computeIfAbsent(name, n -> new ReentrantLock()));
	}

	/**
	 * Asks for the fast mode (no fairness guarantee); the lock itself.
	 */
	public DLock fastMode() {
		this.fast = true;
		return this;
	}

	/**
	 * Takes the lock if it is free now.
	 */
	public boolean tryLock() {
		return lock.tryLock();
	}

	/**
	 * Waits until the lock is free and takes it.
	 */
	public void lock() {
		lock.lock();
	}

	/**
	 * Releases the lock if the current thread holds it.
	 */
	public void unlock() {
		if (lock.isHeldByCurrentThread()) {
			lock.unlock();
		}
	}
}
