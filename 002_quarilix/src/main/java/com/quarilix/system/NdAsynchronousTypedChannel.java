package com.quarilix.system;

/**
 * Unbounded FIFO channel whose readers can ask for the first item that is, or is not, an instance
 * of given types. A reader that finds no match waits on lock until an append or abort wakes it.
 */
public class NdAsynchronousTypedChannel implements NdChannel
{
	public NdAsynchronousTypedChannel()
	{
		// The list always starts with a header entry holding null, so an empty channel is
		// head.next == null and append never has to special-case an empty list.
		head = new NdChannelEntry(null);
		tail = head;
	}

	private void append(Object item)
	{
		synchronized (lock) {
			NdChannelEntry entry = new NdChannelEntry(item);
			tail.next = entry;
			tail = entry;
			// Waiters are woken only when the counter shows someone waiting. It is read under
			// lock, and waiters change it only under lock, so no wake-up is lost.
			if (_waitingForTake > 0) {
				lock.notifyAll();
			}
		}
	}
	
	/**
	 * With types null every item matches. With exclude false an item matches if it is an instance
	 * of any listed type; with exclude true it matches only if it is an instance of none of them.
	 */
	private boolean matchesTypes(Object item, Class[] types, boolean exclude)
	{
		boolean result = true;
		if (types != null) {
			int length = types.length;
			// An empty array is rejected rather than matching nothing or everything. The check
			// runs only when an item is being tested, so an empty channel never raises it.
			if (length < 1) {
				throw new IllegalArgumentException(NdStrings.getString("TypesToExtractArrayCannotHaveZeroLength"));
			}
			if (!exclude) {
				result = false;
				for (int i = 0; i < length; i++) {
					if (types[i].isInstance(item)) {
						result = true;
						break;
					}
				}
			} else {
				// Don't accept items that match the given types
				for (int i = 0; i < length; i++) {
					if (types[i].isInstance(item)) {
						result = false;
						break;
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Removes the entry after 'entry' if its value matches, and returns that value or null. Items
	 * are never null, so null always means no match.
	 */
	private Object unlinkMatching(NdChannelEntry entry, Class[] types, boolean exclude)
	{
		Object result = null;
		NdChannelEntry next = entry.next;
		if ((next != null) && matchesTypes(next.value, types, exclude)) {
			result = next.value;
			// Clearing the value lets the item be collected. It also matters because the unlinked
			// entry can become the new header, whose value must be null.
			next.value = null;
			entry.next = next.next;
			// When the first item is removed, the removed entry becomes the new header instead of
			// being relinked. The old header is then dropped, and tail still points correctly,
			// because the new header is tail exactly when the list is now empty.
			if (entry == head) {
				head = next;
			} else if (next == tail) {
				tail = entry;
			}
		}
		return result;
	}
	
	private Object takeMatchingFrom(NdChannelEntry entry, Class[] types, boolean exclude)
	{
		Object result = null;
		Object found = unlinkMatching(entry, types, exclude);
		// With no type filter only the first item is tried. The first item always matches then, so
		// scanning further could find nothing more.
		if ((found == null) && (types != null)) {
			// Keep looking for matching types in successive entries until we find it or can't find it
			entry = entry.next;
			// Scans in FIFO order, so the oldest matching item is taken. A list of n items costs
			// up to n type checks under both locks.
			while (entry != null) {
				found = unlinkMatching(entry, types, exclude);
				if (found != null) {
					break;
				}
				entry = entry.next;
			}
		}
		return found;
	}
	
	private Object takeMatching(Class[] types, boolean exclude)
	{
		Object result = null;
		// The locks are taken in the order lock, then this, which is the same order used by empty
		// and abort. This avoids deadlock with them, and peekMatching, which takes only this, can
		// nest inside.
		synchronized (lock) {
		    synchronized (this) {
		        result = takeMatchingFrom(head, types, exclude);
		    }
		}
		return result;
	}

	private Object peekEntryMatching(NdChannelEntry entry, Class[] types, boolean exclude)
	{
		Object result = null;
		NdChannelEntry next = entry.next;
		if ((next != null) && matchesTypes(next.value, types, exclude)) {
			result = next.value;
		}
		return result;
	}

	private Object peekMatchingFrom(NdChannelEntry entry, Class[] types, boolean exclude)
	{
		Object result = null;
		Object found = peekEntryMatching(entry, types, exclude);
		if ((found == null) && (types != null)) {
			// Keep looking for matching types in successive entries until we find it or can't find it
			entry = entry.next;
			while (entry != null) {
				found = peekEntryMatching(entry, types, exclude);
				if (found != null) {
					break;
				}
				entry = entry.next;
			}
		}
		return found;
	}

	private synchronized Object peekMatching(Class[] types, boolean exclude)
	{
		Object result = null;
		result = peekMatchingFrom(head, types, exclude);
		return result;
	}

	public void put(Object item) throws InterruptedException, IllegalStateException
	{
		if (aborted) {
			throw new IllegalStateException();
		}
		if (item == null) {
			throw new IllegalArgumentException();
		}
		if (Thread.interrupted()) {
			throw new InterruptedException();
		}
		// No capacity limit exists, so put only checks state and appends, then wakes any waiters.
		append(item); // Unbounded, so cannot block on put
	}
	
	public void putNoInterruptCheck(Object item) throws IllegalStateException
	{
		// Put an object into the channel without checking for the current thread being
		// interrupted.
		if (aborted) {
			throw new IllegalStateException();
		}
		if (item == null) {
			throw new IllegalArgumentException();
		}
		append(item); // Unbounded, so cannot block on put
	}

	public boolean offer(Object item, long timeout) throws InterruptedException, IllegalStateException
	{
		if (aborted) {
			throw new IllegalStateException();
		}
		if (item == null) {
			throw new IllegalArgumentException();
		}
		if (Thread.interrupted()) {
			throw new InterruptedException();
		}
		append(item); // Unbounded, so cannot block on put
		// offer ignores timeout and never returns false.
		return true; // Unbounded, so offer will always succeed
	}

	public Object take() throws InterruptedException, IllegalStateException
	{
		// Wait for and extract an item from the source for which there is no type constraint.
		return take(null, false);
	}

	public Object take(Class[] types, boolean exclude) throws InterruptedException, IllegalStateException
	{
		// The 'types' array specifies a set of types of which the requested item must be instances.
		// If the 'exclude' flag is true, the set specifies a group of types of which the item
		// must NOT be an instance.  If the 'types' argument is null, all types are allowed;
		// a zero-length array is not permitted.
		Object result;
		// In poll mode the thread wakes every period and re-checks interruption. A null result
		// only means that period ran out, so the loop retries until an item arrives.
		if (NdThreadUtil.isInterruptPollEnabled()) {
			// Use a timed wait with periodic wake-ups
			long interruptPollPeriodMs = NdThreadUtil.getInterruptPollPeriodMs();
			do {
				result = pollTimed(interruptPollPeriodMs, types, exclude);
			} while (result == null);
		} else {
			result = takeBlocking(types, exclude);
		}
		return result;
	}	

	private Object takeBlocking(Class[] types, boolean exclude) throws InterruptedException, IllegalStateException
	{
		// The 'types' array specifies a set of types of which the requested item must be instances.
		// If the 'exclude' flag is true, the set specifies a group of types of which the item
		// must NOT be an instance.  If the 'types' argument is null, all types are allowed;
		// a zero-length array is not permitted.
		if (aborted) {
			throw new IllegalStateException();
		}
		if (Thread.interrupted()) {
			throw new InterruptedException();
		}
		// The first try happens outside the wait loop. If an item is already there, the caller
		// returns without touching the waiter count.
		Object result = takeMatching(types, exclude); // Try once before waiting
		if (result != null) {
			return result;
		}
		synchronized (lock) {
			try {
				// Every exit path must decrement the counter; otherwise append would keep calling
				// notifyAll for a reader that is gone. An abort throw from inside the loop leaves
				// the counter raised.
				++_waitingForTake;
				for (;;) {
					if (aborted) {
						throw new IllegalStateException();
					}
					result = takeMatching(types, exclude);
					if (result != null) {
						--_waitingForTake;
						return result;
					}
					else {
						// There is no wait condition beyond the loop: a wake-up for an item of a
						// type this reader doesn't want, or a spurious wake-up, simply rescans.
						lock.wait();
					}
				}
			} catch (InterruptedException e) {
				--_waitingForTake;
				// A reader leaving because of an interrupt passes the notification on, in case a
				// wake-up meant for another waiter was used up by this thread.
				lock.notifyAll();
				throw e;
			}
		}
	}

	public Object peek() throws InterruptedException, IllegalStateException
	{
		// Return, but do not extract, an item from the source for which there is no type constraint.
		return peek(null, false);
	}

	public Object peek(Class[] types, boolean exclude) throws InterruptedException, IllegalStateException
	{
		// Return, but do not remove, an item from the source, or null if none matches.
		// The 'types' array specifies a set of types of which the requested item must be instances.
		// If the 'exclude' flag is true, the set specifies a group of types of which the item
		// must NOT be an instance.  If the 'types' argument is null, all types are allowed;
		// a zero-length array is not permitted.
		if (aborted) {
			throw new IllegalStateException();
		}
		if (Thread.interrupted()) {
			throw new InterruptedException();
		}
		return peekMatching(types, exclude); // Return the desired item; won't block
	}

	public Object get() throws InterruptedException, IllegalStateException
	{
		// Wait for, but do not extract, an item from the source for which there is no type constraint.
		return get(null, false);
	}

	public Object get(Class[] types, boolean exclude) throws InterruptedException, IllegalStateException
	{
		// Wait for, but do not remove, an item from the source.
		// The 'types' array specifies a set of types of which the requested item must be instances.
		// If the 'exclude' flag is true, the set specifies a group of types of which the item
		// must NOT be an instance.  If the 'types' argument is null, all types are allowed;
		// a zero-length array is not permitted.
		Object result;
		if (NdThreadUtil.isInterruptPollEnabled()) {
			// Use a timed wait with periodic wake-ups
			long interruptPollPeriodMs = NdThreadUtil.getInterruptPollPeriodMs();
			do {
				result = getTimed(interruptPollPeriodMs, types, exclude);
			} while (result == null);
		} else {
			result = getBlocking(types, exclude);
		}
		return result;
	}
	
	private Object getBlocking(Class[] types, boolean exclude) throws InterruptedException, IllegalStateException
	{
		// Wait for, but do not extract, an item from the source.
		// The 'types' array specifies a set of types of which the requested item must be instances.
		// If the 'exclude' flag is true, the set specifies a group of types of which the item
		// must NOT be an instance.  If the 'types' argument is null, all types are allowed;
		// a zero-length array is not permitted.
		if (aborted) {
			throw new IllegalStateException();
		}
		if (Thread.interrupted()) {
			throw new InterruptedException();
		}
		Object result = peekMatching(types, exclude); // Try once before waiting
		if (result != null) {
			return result;
		}
		synchronized (lock) {
			try {
				++_waitingForTake;
				for (;;) {
					if (aborted) {
						throw new IllegalStateException();
					}
					result = peekMatching(types, exclude);
					if (result != null) {
						--_waitingForTake;
						return result;
					}
					else {
						lock.wait();
					}
				}
			} catch (InterruptedException e) {
				--_waitingForTake;
				lock.notifyAll();
				throw e;
			}
		}
	}

	public Object get(long timeout) throws InterruptedException, IllegalStateException
	{
		return get(timeout, null, false);
	}

	public Object get(long timeout, Class[] types, boolean exclude) throws InterruptedException, IllegalStateException
	{
		// Wait for, but do not extract, an item from the source.
		// The 'types' array specifies a set of types of which the requested item must be instances.
		// If the 'exclude' flag is true, the set specifies a group of types of which the item
		// must NOT be an instance.  If the 'types' argument is null, all types are allowed;
		// a zero-length array is not permitted.
		Object result = null;
		if (NdThreadUtil.isInterruptPollEnabled()) {
			// Use a timed wait with periodic wake-ups
			long interruptPollPeriodMs = NdThreadUtil.getInterruptPollPeriodMs();
			long remaining = timeout;
			// startTime stays 0 when timeout <= 0, because the loop then runs once, checking the
			// channel without a wait.
			long startTime = (timeout <= 0) ? 0 : System.currentTimeMillis();
			do {
				long interval = Math.min(remaining, interruptPollPeriodMs);
				result = getTimed(interval, types, exclude);
				if (result != null) {
					// We found what we were after before the timeout expired
					break;
				}
				// The remaining time is measured against the original start, not by summing
				// intervals, so wake-up delays don't stretch the overall timeout. For example,
				// with timeout 2500 and period 1000 the waits are 1000, 1000 and then about 500
				// ms.
				remaining = timeout - (System.currentTimeMillis() - startTime);
			} while (remaining > 0);
		} else {
			result = getTimed(timeout, types, exclude);
		}
		return result;
	}
	
	private Object getTimed(long timeout, Class[] types, boolean exclude) throws InterruptedException, IllegalStateException
	{
		// Wait for, but do not extract, an item from the source.
		// The 'types' array specifies a set of types of which the requested item must be instances.
		// If the 'exclude' flag is true, the set specifies a group of types of which the item
		// must NOT be an instance.  If the 'types' argument is null, all types are allowed;
		// a zero-length array is not permitted.
		if (aborted) {
			throw new IllegalStateException();
		}
		if (Thread.interrupted()) {
			throw new InterruptedException();
		}
		Object result = peekMatching(types, exclude); // Try once before waiting
		if (result != null) {
			return result;
		}
		synchronized (lock) {
			try {
				long remaining = timeout;
				long startTime = (timeout <= 0) ? 0 : System.currentTimeMillis();
				for (++_waitingForTake;;) {
					if (aborted) {
						throw new IllegalStateException();
					}
					result = peekMatching(types, exclude);
					// The channel is checked once more before the time test, so a zero or negative
					// timeout still returns an item that is already present. Only when nothing
					// matches does a null mean a timeout.
					if ((result != null) || (remaining <= 0)) {
						--_waitingForTake;
						return result; // If result is null, it timed out
					}
					// Timeouts are only reached via the remaining > 0 path, so wait is never
					// called with 0, which would mean waiting forever.
					lock.wait(remaining);
					remaining = timeout - (System.currentTimeMillis() - startTime);
				}
			} catch (InterruptedException e) {
				--_waitingForTake;
				lock.notifyAll();
				throw e;
			}
		}
	}

	public Object poll(long timeout) throws InterruptedException, IllegalStateException
	{
		return poll(timeout, null, false);
	}

	public Object poll(long timeout, Class[] types, boolean exclude) throws InterruptedException, IllegalStateException
	{
		// The 'types' array specifies a set of types of which the requested item must be instances.
		// If the 'exclude' flag is true, the set specifies a group of types of which the item
		// must NOT be an instance.  If the 'types' argument is null, all types are allowed;
		// a zero-length array is not permitted.
		Object result = null;
		if (NdThreadUtil.isInterruptPollEnabled()) {
			// Use a timed wait with periodic wake-ups
			long interruptPollPeriodMs = NdThreadUtil.getInterruptPollPeriodMs();
			long remaining = timeout;
			long startTime = (timeout <= 0) ? 0 : System.currentTimeMillis();
			do {
				long interval = Math.min(remaining, interruptPollPeriodMs);
				result = pollTimed(interval, types, exclude);
				if (result != null) {
					// We found what we were after before the timeout expired
					break;
				}
				remaining = timeout - (System.currentTimeMillis() - startTime);
			} while (remaining > 0);
		} else {
			result = pollTimed(timeout, types, exclude);
		}
		return result;
	}

	private Object pollTimed(long timeout, Class[] types, boolean exclude) throws InterruptedException, IllegalStateException
	{
		// The 'types' array specifies a set of types of which the requested item must be instances.
		// If the 'exclude' flag is true, the set specifies a group of types of which the item
		// must NOT be an instance.  If the 'types' argument is null, all types are allowed;
		// a zero-length array is not permitted.
		if (aborted) {
			throw new IllegalStateException();
		}
		if (Thread.interrupted()) {
			throw new InterruptedException();
		}
		Object result = takeMatching(types, exclude); // Try once before waiting
		if (result != null) {
			return result;
		}
		synchronized (lock) {
			try {
				long remaining = timeout;
				long startTime = (timeout <= 0) ? 0 : System.currentTimeMillis();
				for (++_waitingForTake;;) {
					if (aborted) {
						throw new IllegalStateException();
					}
					result = takeMatching(types, exclude);
					if ((result != null) || (remaining <= 0)) {
						--_waitingForTake;
						return result; // If result is null, it timed out
					}
					lock.wait(remaining);
					remaining = timeout - (System.currentTimeMillis() - startTime);
				}
			} catch (InterruptedException e) {
				--_waitingForTake;
				lock.notifyAll();
				throw e;
			}
		}
	}

	public boolean isEmpty() throws IllegalStateException
	{
		if (aborted) {
			throw new IllegalStateException();
		}
		// Read without either lock, so the answer may be stale by the time the caller uses it.
		return (head.next == null);
	}

	public void empty() throws IllegalStateException
	{
		// Empty the channel
		synchronized (lock) {
			synchronized (this) {
				if (aborted) {
					throw new IllegalStateException();
				}
				// Replacing the header drops every item at once. Waiters are not notified, which
				// is harmless since there is nothing new for them to take.
				head = new NdChannelEntry(null);
				tail = head;
			}
		}
	}

	public void abort() throws IllegalStateException
	{
		synchronized (lock) {
			// A second abort throws. After abort, every operation except abort itself throws
			// IllegalStateException; waiters woken here throw it on their next loop pass.
			if (aborted) {
				throw new IllegalStateException();
			}
			synchronized (this) {
				aborted = true;
				lock.notifyAll();
			}
		}
	}
	
	private final Object lock = new Object();                   // Object to wait on
	private NdChannelEntry head;                                // See description below
	private NdChannelEntry tail;
	protected int _waitingForTake = 0;                          // Number of threads waiting for an item
	private boolean aborted = false;
	
	// The queue maintains a reference to an initial 'header' entry whose value
	// is null. The actual items are the entries after this.
}
