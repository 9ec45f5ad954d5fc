/*
 * Unbounded FIFO queue of non-null objects, kept as a singly linked list behind a dummy head. put,
 * offer and putNoInterruptCheck append at the tail, take and poll remove from the head, and get
 * and peek read the head without removing it. The channel's own monitor guards the links, and a
 * separate lock object guards the count of blocked readers and their waits, so writers notify only
 * when a reader is waiting. When interrupt polling is on, blocking reads become repeated timed
 * waits. abort fails nearly every later call, and abortForTake fails take, get and poll.
 */
package com.quarilix.system;

public class NdAsynchronousChannel implements NdChannel {

	/**
	 * Create a new NdAsynchronousChannel that can be used as an unbounded buffer.
	 */
	public NdAsynchronousChannel() {
		// The dummy head holds no value and the first item is always head.next, so an empty
		// channel has head equal to tail.
		head = new NdChannelEntry(null);
		tail = head;
	}

	private void enqueue(Object x) {
		NdChannelEntry e = new NdChannelEntry(x);
		synchronized (lock) {
			// The entry is linked under this as well, the monitor dequeue holds, so a take never
			// sees the new entry before its value.
			synchronized (this) {
				tail.next = e;
				tail = e;
			}
			// Wakes all waiters, since a waiting get does not consume the item, and only when
			// someone is blocked, so a put with no waiting taker skips the notify.
			if (_waitingForTake > 0) {
				lock.notifyAll();
			}
		}
	}

	/**
	 * Returns null when the channel is empty. Otherwise the first entry becomes the new dummy
	 * head, with its value cleared so the list drops its reference to the removed object.
	 */
	private synchronized Object dequeue() {
		Object x = null;
		NdChannelEntry first = head.next;
		if (first != null) {
			x = first.value;
			first.value = null;
			head.next = null;
			head = first;
		}
		return x;
	}

	/**
	 * Works like dequeue but does not unlink. Null means empty, because writers refuse null items.
	 */
	private synchronized Object peekHead() {
		Object x = null;
		NdChannelEntry first = head.next;
		if (first != null) {
			x = first.value;
		}
		return x;
	}

	public void put(Object x) throws InterruptedException, IllegalStateException {
		if (aborted)
			throw new NdAsynchronousChannelAbortException(NdAsynchronousChannelAbortException.ABORT_ALL);
		if (x == null)
			throw new IllegalArgumentException();
		// Thread.interrupted clears the interrupt status as it tests it, so the caller gets the
		// exception instead of a set flag.
		if (Thread.interrupted())
			throw new InterruptedException();
		enqueue(x);
	}

	// Version of put that doesn't check for interrupts.
	public void putNoInterruptCheck(Object x) throws IllegalStateException {
		if (aborted)
			throw new NdAsynchronousChannelAbortException(NdAsynchronousChannelAbortException.ABORT_ALL);
		if (x == null)
			throw new IllegalArgumentException();
		enqueue(x);
	}

	/*
	 * offer never waits and always returns true since the channel is an unbounded buffer
	 */
	public boolean offer(Object x, long msecs) throws InterruptedException, IllegalStateException {
		if (aborted)
			throw new NdAsynchronousChannelAbortException(NdAsynchronousChannelAbortException.ABORT_ALL);
		if (x == null)
			throw new IllegalArgumentException();
		if (Thread.interrupted())
			throw new InterruptedException();
		enqueue(x);
		return true;
	}

	public Object take() throws InterruptedException, IllegalStateException {
		// Use interrupt polling arrangement if polling is enabled
		Object result;
		if (NdThreadUtil.isInterruptPollEnabled()) {
			long pollPeriod = NdThreadUtil.getInterruptPollPeriodMs();
			// Each round waits at most one poll period and re-checks the abort flags and the
			// interrupt status. A null result only means the period ran out.
			do {
				result = pollTimed(pollPeriod);
			} while (result == null);
		} else {
			result = takeBlocking();
		} // end if
		return result;
	}

	private Object takeBlocking() throws InterruptedException, IllegalStateException {
		if (aborted)
			throw new NdAsynchronousChannelAbortException(NdAsynchronousChannelAbortException.ABORT_ALL);
		if (takesAborted)
			throw new NdAsynchronousChannelAbortException(NdAsynchronousChannelAbortException.ABORT_TAKES,
					abortForTakeId);
		if (Thread.interrupted())
			throw new InterruptedException();

		// Fast path: an item that is already queued is returned without taking the lock or
		// registering as a waiter.
		Object x = dequeue();
		if (x != null)
			return x;
		else {
			synchronized (lock) {
				try {
					// The count tells enqueue to notify. It is lowered again before a normal
					// return and on interrupt.
					++_waitingForTake;
					for (;;) {
						if (aborted)
							throw new NdAsynchronousChannelAbortException(
									NdAsynchronousChannelAbortException.ABORT_ALL);
						if (takesAborted)
							throw new NdAsynchronousChannelAbortException(
									NdAsynchronousChannelAbortException.ABORT_TAKES, abortForTakeId);
						// This is rechecked under the lock after every wake-up. Since enqueue must
						// take the same lock, an item added between the fast path and the wait is
						// found here or triggers the notify.
						x = dequeue();
						if (x != null) {
							--_waitingForTake;
							return x;
						}

						lock.wait();
					}
				} catch (InterruptedException ex) {
					--_waitingForTake;
					// A thread leaving on an interrupt may have used up a notification, so it
					// passes one on to another waiter.
					lock.notify();
					throw ex;
				} // end try
			}
		}
	}

	public Object peek() throws InterruptedException, IllegalStateException {
		if (aborted)
			throw new NdAsynchronousChannelAbortException(NdAsynchronousChannelAbortException.ABORT_ALL);
		if (Thread.interrupted())
			throw new InterruptedException();
		return peekHead();
	}

	public Object get() throws InterruptedException, IllegalStateException {
		// Use interrupt polling arrangement if polling is enabled
		Object result;
		if (NdThreadUtil.isInterruptPollEnabled()) {
			long pollPeriod = NdThreadUtil.getInterruptPollPeriodMs();
			do {
				result = getTimed(pollPeriod);
			} while (result == null);
		} else {
			result = getBlocking();
		} // end if
		return result;
	}

	/**
	 * Uses the same waiting scheme as takeBlocking but reads with peekHead, so the item stays
	 * queued for later reads.
	 */
	private Object getBlocking() throws InterruptedException, IllegalStateException {
		if (aborted)
			throw new NdAsynchronousChannelAbortException(NdAsynchronousChannelAbortException.ABORT_ALL);
		if (takesAborted)
			throw new NdAsynchronousChannelAbortException(NdAsynchronousChannelAbortException.ABORT_TAKES,
					abortForTakeId);
		if (Thread.interrupted())
			throw new InterruptedException();

		Object x = peekHead();
		if (x != null)
			return x;
		else {
			synchronized (lock) {
				try {
					++_waitingForTake;
					for (;;) {
						if (aborted)
							throw new NdAsynchronousChannelAbortException(
									NdAsynchronousChannelAbortException.ABORT_ALL);
						if (takesAborted)
							throw new NdAsynchronousChannelAbortException(
									NdAsynchronousChannelAbortException.ABORT_TAKES, abortForTakeId);
						x = peekHead();
						if (x != null) {
							--_waitingForTake;
							return x;
						} // end if
						lock.wait();
					}
				} catch (InterruptedException ex) {
					--_waitingForTake;
					lock.notify();
					throw ex;
				} // end try
			}
		}
	}

	public Object get(long msecs) throws InterruptedException, IllegalStateException {
		Object result = null;
		// Use interrupt polling arrangement if polling is enabled
		if (NdThreadUtil.isInterruptPollEnabled()) {
			long pollPeriod = NdThreadUtil.getInterruptPollPeriodMs();
			// A zero or negative timeout makes a single attempt that does not wait. The start time
			// is only read when msecs is positive.
			long startTime = msecs <= 0 ? 0 : System.currentTimeMillis();
			long waitTime = msecs;
			do {
				// For example, msecs 250 with a 100 ms poll period waits about 100, then 100, then
				// 50 ms, recomputing the remainder after each round.
				result = getTimed(Math.min(waitTime, pollPeriod));
				if (result != null)
					return result;
				// Adjust wait time
				waitTime = msecs - (System.currentTimeMillis() - startTime);
			} while (waitTime > 0);
		} else
			result = getTimed(msecs);
		return result;
	}

	private Object getTimed(long msecs) throws InterruptedException, IllegalStateException {
		if (aborted)
			throw new NdAsynchronousChannelAbortException(NdAsynchronousChannelAbortException.ABORT_ALL);
		if (takesAborted)
			throw new NdAsynchronousChannelAbortException(NdAsynchronousChannelAbortException.ABORT_TAKES,
					abortForTakeId);
		if (Thread.interrupted())
			throw new InterruptedException();

		Object x = peekHead();
		if (x != null)
			return x;
		else {
			synchronized (lock) {
				try {
					long waitTime = msecs;
					long startTime = msecs <= 0 ? 0 : System.currentTimeMillis();
					++_waitingForTake;
					for (;;) {
						if (aborted)
							throw new NdAsynchronousChannelAbortException(
									NdAsynchronousChannelAbortException.ABORT_ALL);
						if (takesAborted)
							throw new NdAsynchronousChannelAbortException(
									NdAsynchronousChannelAbortException.ABORT_TAKES, abortForTakeId);
						x = peekHead();
						// Once the remaining time is zero or less, the call returns whatever the
						// head holds, which is null if nothing arrived.
						if (x != null || waitTime <= 0) {
							--_waitingForTake;
							return x;
						}
						lock.wait(waitTime);
						// The remainder is recomputed from the start time rather than reduced step
						// by step, so early wake-ups do not stretch the total wait.
						waitTime = msecs - (System.currentTimeMillis() - startTime);
					}
				} catch (InterruptedException ex) {
					--_waitingForTake;
					lock.notify();
					throw ex;
				} // end try
			}
		}
	}

	public Object poll(long msecs) throws InterruptedException, IllegalStateException {
		Object result = null;
		// Use interrupt polling arrangement if polling is enabled
		if (NdThreadUtil.isInterruptPollEnabled()) {
			long pollPeriod = NdThreadUtil.getInterruptPollPeriodMs();
			long startTime = msecs <= 0 ? 0 : System.currentTimeMillis();
			long waitTime = msecs;
			do {
				result = pollTimed(Math.min(waitTime, pollPeriod));
				if (result != null)
					return result;
				// Adjust wait time
				waitTime = msecs - (System.currentTimeMillis() - startTime);
			} while (waitTime > 0);
		} else
			result = pollTimed(msecs);
		return result;
	}

	private Object pollTimed(long msecs) throws InterruptedException, IllegalStateException {
		if (aborted)
			throw new NdAsynchronousChannelAbortException(NdAsynchronousChannelAbortException.ABORT_ALL);
		if (takesAborted)
			throw new NdAsynchronousChannelAbortException(NdAsynchronousChannelAbortException.ABORT_TAKES,
					abortForTakeId);
		if (Thread.interrupted())
			throw new InterruptedException();

		Object x = dequeue();
		if (x != null)
			return x;
		else {
			synchronized (lock) {
				try {
					long waitTime = msecs;
					long startTime = msecs <= 0 ? 0 : System.currentTimeMillis();
					++_waitingForTake;
					for (;;) {
						if (aborted)
							throw new NdAsynchronousChannelAbortException(
									NdAsynchronousChannelAbortException.ABORT_ALL);
						if (takesAborted)
							throw new NdAsynchronousChannelAbortException(
									NdAsynchronousChannelAbortException.ABORT_TAKES, abortForTakeId);
						x = dequeue();
						if (x != null || waitTime <= 0) {
							--_waitingForTake;
							return x;
						}
						lock.wait(waitTime);
						waitTime = msecs - (System.currentTimeMillis() - startTime);
					}
				} catch (InterruptedException ex) {
					--_waitingForTake;
					lock.notify();
					throw ex;
				} // end try
			}
		}
	}

	public boolean isEmpty() throws IllegalStateException {
		if (aborted)
			throw new NdAsynchronousChannelAbortException(NdAsynchronousChannelAbortException.ABORT_ALL);
		return head.next == null;
	}

	/**
	 * Both monitors are taken in the same order as enqueue, lock and then this, so swapping in a
	 * fresh dummy cannot interleave with a put or take.
	 */
	public void empty() throws IllegalStateException {
		synchronized (lock) {
			synchronized (this) {
				if (aborted)
					throw new NdAsynchronousChannelAbortException(NdAsynchronousChannelAbortException.ABORT_ALL);
				head = new NdChannelEntry(null);
				tail = head;
			}
		}
	}

	public void abort() throws IllegalStateException {
		// Calling abort a second time throws, like any other call after an abort.
		if (aborted)
			throw new NdAsynchronousChannelAbortException(NdAsynchronousChannelAbortException.ABORT_ALL);
		synchronized (lock) {
			synchronized (this) {
				aborted = true;
				// Wakes every blocked reader so that each one rechecks the flag and throws.
				lock.notifyAll();
			}
		}
	}

	public boolean abortForTake(int id) throws IllegalStateException {
		int waitingForTake = 0;
		if (aborted)
			throw new NdAsynchronousChannelAbortException(NdAsynchronousChannelAbortException.ABORT_ALL);
		synchronized (lock) {
			synchronized (this) {
				// The waiter count is sampled under the lock, so the result tells whether any
				// reader was blocked to receive the abort.
				waitingForTake = _waitingForTake;
				// This class never resets the flag, so every later take, get or poll also throws
				// with this id.
				takesAborted = true;
				abortForTakeId = id;
				lock.notifyAll();
			}
		}
		return waitingForTake > 0;
	}

	public boolean abortForTake() throws IllegalStateException {
		return abortForTake(0);
	}

	// == Support methods
	public int getWaitingForTake() {
		synchronized (lock) {
			return _waitingForTake;
		} // end synchronized
	}

	// == Attributes ==
	private final java.lang.Object lock = new java.lang.Object();

	// == Associations ==
	private NdChannelEntry head;

	private NdChannelEntry tail;

	/**
	 * Guarded by lock. Counts the readers registered in a blocking or timed wait.
	 */
	protected int _waitingForTake = 0;

	/**
	 * Volatile, so the unlocked checks at the start of each call see an abort made on another
	 * thread.
	 */
	private volatile boolean aborted = false;

	private volatile boolean takesAborted = false;

	private int abortForTakeId = 0;

}
