/*
 * Counting semaphore on the object's monitor: acquire and attempt take one permit, and release
 * adds permits and wakes waiters. When NdThreadUtil enables interrupt polling, the public methods
 * split waits into timed slices of the poll period, and each slice checks the interrupt flag on
 * entry. Otherwise they wait in one stretch.
 */
package com.quarilix.system;

public class NdSemaphore implements NdSync {
	public NdSemaphore(int initialPermits) {
		_permits = initialPermits;
	}
	public void acquire() throws InterruptedException {
		if (NdThreadUtil.isInterruptPollEnabled()) {
			long p = NdThreadUtil.getInterruptPollPeriodMs();
			// Retries forever in slices of p milliseconds; each attemptTimed call throws if the
			// thread has been interrupted.
			while (!attemptTimed(p))
				;
		} else
			acquireBlocking();
	}
	private void acquireBlocking() throws InterruptedException {
		if (Thread.interrupted())
			throw new InterruptedException();
		synchronized (this) {
			try {
				while (_permits <= 0)
					wait();
				--_permits;
			} // end of "try"
			catch (InterruptedException ex) {
				// Forwards a wakeup that another waiter may need, since this thread may have
				// consumed the release's notify.
				notify();
				throw ex;
			}
		} // end of synchronized
	}
	public boolean attempt(long msec) throws InterruptedException {
		boolean isAttemptSuccessful = false;
		if (NdThreadUtil.isInterruptPollEnabled()) {
			long p = NdThreadUtil.getInterruptPollPeriodMs();
			// Zero or negative msec skips the loop and makes a single non-waiting try instead.
			long start = (msec <= 0) ? 0 : System.currentTimeMillis();
			if (msec <= 0)
				isAttemptSuccessful = attemptTimed(msec);
			// Each slice waits the smaller of the time left and the poll period; msec 250 with p
			// 100 gives slices of about 100, 100 and 50.
			for (long waitTime = msec; waitTime > 0; waitTime = msec - (System.currentTimeMillis() - start))
				if (isAttemptSuccessful = attemptTimed(Math.min(waitTime, p)))
					break;
		} else
			isAttemptSuccessful = attemptTimed(msec);
		return isAttemptSuccessful;
	}
	private boolean attemptTimed(long msec) throws InterruptedException {
		if (Thread.interrupted())
			throw new InterruptedException();
		synchronized (this) {
			if (_permits > 0) {
				--_permits;
				return true;
			} else if (msec <= 0)
				return false;
			else {
				try {
					long start = System.currentTimeMillis();
					long waitTime = msec;
					for (;;) {
						wait(waitTime);
						if (_permits > 0) {
							--_permits;
							return true;
						} else {
							waitTime = msec - (System.currentTimeMillis() - start);
							if (waitTime <= 0)
								return false;
						}
					} // end of for loop
				} // end of "try"
				catch (InterruptedException ex) {
					notify();
					throw ex;
				}
			} // end of "else" clause
		} // end of synchronized
	}
	public synchronized void release() {
		++_permits;
		notify();
	}
	public synchronized void release(int n) {
		_permits += n;
		// Wakes up to n waiters, one per permit added.
		for (int i = 0; i < n; ++ i)
			notify();
	}
	public synchronized int permits() {
		return _permits;
	}
	protected int _permits;
}
