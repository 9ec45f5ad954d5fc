/*
 * Reentrant lock on the object's own monitor. The owner thread and a hold count record who holds
 * it and how often. acquire waits until the owner is cleared, attempt waits for a bounded time,
 * and release frees the lock once the count returns to zero.
 */
package com.quarilix.system;

public class NdReentrantMutex implements NdSync {
	public NdReentrantMutex() {
	}
	public void acquire() throws InterruptedException {
		if (Thread.interrupted())
			throw new InterruptedException();
		synchronized (this) {
			try {
				if (Thread.currentThread() == owner)
					++holdCount;
				else {
					while (owner != null)
						wait();
					owner = Thread.currentThread();
					holdCount = 1;
				}
			} // end of "try"
			catch (InterruptedException ex) {
				// Passes the wakeup on, since this interrupted thread may have consumed the only
				// notify from release.
				notify();
				throw ex;
			}
		} // end of synchronized
	}
	public synchronized void release() {
		if (holdCount > 0) // guard against extra releases -- ignore
			--holdCount;
		if (holdCount == 0) {
			owner = null;
			notify();
		}
	}
	public boolean attempt(long msec) throws InterruptedException {
		if (Thread.interrupted())
			throw new InterruptedException();
		synchronized (this) {
			if (Thread.currentThread() == owner) {
				++holdCount;
				return true;
			}
			if (owner == null) {
				owner = Thread.currentThread();
				holdCount = 1;
				return true;
			}
			// A zero or negative timeout means a single try with no waiting.
			if (msec <= 0)
				return false;
			long waitTime = msec;
			long start = System.currentTimeMillis();
			try {
				for (;;) {
					wait(waitTime);
					if (owner == null) {
						owner = Thread.currentThread();
						holdCount = 1;
						return true;
					}
					// Remaining time is measured from the start, so wakeups don't extend the
					// total; msec 100 with 70 elapsed waits 30 more.
					waitTime = msec - (System.currentTimeMillis() - start);
					if (waitTime <= 0)
						return false;
				}
			} // end of "try"
			catch (InterruptedException ex) {
				notify();
				throw ex;
			}
		} // end of synchronized
	}
	private Thread owner = null;
	private int holdCount = 0;
}
