package com.quarilix.system;

/*
    Provides an asynchronous channel implementation of NdChannel.

    Puts never block; take() is the main blocking API here.
*/
public class NdAsynchronousChannel implements NdChannel {

    /** Retrieve and break head reference, replacing it with the next one, or returning null if no such. */

    private synchronized Object dequeueNow() {

        // Retrieves and unlinks the head item, returning null if there is none. head is a
        // sentinel; the first real item is head.next. The taken entry becomes the new sentinel and
        // its value is cleared so the item can be garbage-collected.
        Object result = null;
        NdChannelEntry first = head.next;

        if (first != null) {
            result = first.value;
            first.value = null;
            
            // Unlinking the old sentinel keeps earlier entries from staying reachable through it.
            head.next = null;
            head = first;
        
        }

        return result;

    }

    /** Look and retrieve head item immediately. */
    private synchronized Object peekNow() {

        // Returns the head item without removing it, or null if there is none; null is never
        // enqueued, so null always means empty.
        Object result = null;
        NdChannelEntry first = head.next;

        if (first != null)
            result = first.value;

        return result;

    }

// --------------------------------

    /** Add an item at the end of the channel. */
    public void put(Object x) throws InterruptedException, IllegalStateException {

        // The order of checks is abort, then null, then interrupt; an aborted channel rejects even
        // a null argument with the abort exception.
        if (aborted) throw new NdAsynchronousChannelAbortException(NdAsynchronousChannelAbortException.ABORT_ALL);
        if (x == null) throw new IllegalArgumentException();

        // Thread.interrupted() clears the interrupt flag, so the interrupt is consumed by this
        // exception.
        if (Thread.interrupted()) throw new InterruptedException(); // we are required to throw it on entry if interrupted

        enqueue(x);

    }

    /** Perform a put without checking for interrupts. Allowed as extension over NdChannel. */
    public void putNoInterruptCheck(Object x) throws IllegalStateException {

        // Never blocks and ignores the interrupt flag, leaving it set for the caller.
        if (aborted) throw new NdAsynchronousChannelAbortException(NdAsynchronousChannelAbortException.ABORT_ALL);
        if (x == null) throw new IllegalArgumentException();

        enqueue(x);

    }

    /** Add an item at the end of the channel; always succeeds and returns true. */
    public boolean offer(Object x, long msecs) throws InterruptedException, IllegalStateException {

        // The channel has no bound, so the timeout is ignored and the method never blocks.
        if (aborted) throw new NdAsynchronousChannelAbortException(NdAsynchronousChannelAbortException.ABORT_ALL);
        if (x == null) throw new IllegalArgumentException();

        if (Thread.interrupted()) throw new InterruptedException(); // we are required to throw it on entry if interrupted

        enqueue(x);
        return true;

    }

// --------------------------------

    /**
        Perform a blocking take.
        If interrupt polling is enabled in NdThreadUtil, this method will periodically wake up
        out of timed waiting and test its interrupt status.
    */
    public Object take() throws InterruptedException, IllegalStateException {

        // check and use interrupt polling approach
        if (NdThreadUtil.isInterruptPollEnabled()) {

            // Each wait lasts at most one poll period, so an interrupt that does not wake wait()
            // is still seen when pollTimed next checks the flag.
            long interruptPollPeriodMs = NdThreadUtil.getInterruptPollPeriodMs();
            Object result;

            do {

                result = pollTimed(interruptPollPeriodMs);

            } while (result == null);

            return result;

        } else // perform a simple take
            return takeBlocking();

    }

    /**
     * Blocks until an item is taken. The first try outside the lock avoids taking the monitor when
     * items are already queued.
     */
    private Object takeBlocking() throws InterruptedException, IllegalStateException {

        if (aborted) throw new NdAsynchronousChannelAbortException(NdAsynchronousChannelAbortException.ABORT_ALL);
        if (abortTakes) throw new NdAsynchronousChannelAbortException(NdAsynchronousChannelAbortException.ABORT_TAKES,abortTakeId);

        if (Thread.interrupted()) throw new InterruptedException(); // we are required to throw it on entry if interrupted

        // attempt to take anything available without waiting
        Object result = dequeueNow();
        if (result != null) return result;

        // wait on channel lock
        synchronized (lock) {

            try {

                // The waiting count tells enqueue whether to notify and lets abortForTake report
                // whether any take was waiting.
                _waitingForTake++;
                for (;;) {

                    if (aborted) throw new NdAsynchronousChannelAbortException(NdAsynchronousChannelAbortException.ABORT_ALL);
                    if (abortTakes) throw new NdAsynchronousChannelAbortException(NdAsynchronousChannelAbortException.ABORT_TAKES,abortTakeId);

                    // retrieve whatever is there now
                    result = dequeueNow();
                    if (result != null)
                        break;

                    // no retrievable item, wait
                    lock.wait();

                }

                _waitingForTake--;

            } catch (InterruptedException ex) {

                // notify another thread, then rethrow exception
                _waitingForTake--;
                // The notify this thread received may have been meant for an item; it is passed to
                // another waiter so that item is not stranded.
                lock.notify();
                throw ex;

            }

        }

        return result;

    }

// ----------------

    /**
        Perform a peek.
    */
    public Object peek() throws InterruptedException, IllegalStateException {

        // Does not check abortTakes, unlike the blocking variants.
        if (aborted) throw new NdAsynchronousChannelAbortException(NdAsynchronousChannelAbortException.ABORT_ALL);

        if (Thread.interrupted()) throw new InterruptedException(); // we are required to throw it on entry if interrupted

        return peekNow();

    }

// -------

    /**
        Perform a blocking peek.
        @see #take()
    */
    public Object get() throws InterruptedException, IllegalStateException {

        // Blocking peek; polls in periods like take() so interrupts are noticed.
        if (NdThreadUtil.isInterruptPollEnabled()) {

            long interruptPollPeriodMs = NdThreadUtil.getInterruptPollPeriodMs();
            Object result;

            do {

                result = getTimed(interruptPollPeriodMs);

            } while (result == null);

            return result;

        } else
            return getBlocking();

    }

    private Object getBlocking() throws InterruptedException, IllegalStateException {

        if (aborted) throw new NdAsynchronousChannelAbortException(NdAsynchronousChannelAbortException.ABORT_ALL);
        if (abortTakes) throw new NdAsynchronousChannelAbortException(NdAsynchronousChannelAbortException.ABORT_TAKES,abortTakeId);

        if (Thread.interrupted()) throw new InterruptedException(); // we are required to throw it on entry if interrupted

        // attempt to peek anything available without waiting
        Object result = peekNow();
        if (result != null) return result;

        // wait on channel lock
        synchronized (lock) {

            try {

                _waitingForTake++;
                for (;;) {

                    if (aborted) throw new NdAsynchronousChannelAbortException(NdAsynchronousChannelAbortException.ABORT_ALL);
                    if (abortTakes) throw new NdAsynchronousChannelAbortException(NdAsynchronousChannelAbortException.ABORT_TAKES,abortTakeId);

                    // retrieve whatever is there now
                    result = peekNow();
                    if (result != null)
                        break;

                    // no retrievable item, wait
                    lock.wait();

                }

                _waitingForTake--;

            } catch (InterruptedException ex) {

                // notify another thread, then rethrow exception
                _waitingForTake--;
                lock.notify();
                throw ex;

            }

        }

        return result;

    }

// -------

    /**
        Perform a timed peek, waiting within the specified time interval for an item to appear.
    */
    public Object get(long msecs) throws InterruptedException, IllegalStateException {

        Object result = null;

        if (NdThreadUtil.isInterruptPollEnabled()) {

            long interruptPollPeriodMs = NdThreadUtil.getInterruptPollPeriodMs();
            // When msecs is not positive, the loop runs once and checks without waiting.
            long startTime = msecs <= 0? 0 : System.currentTimeMillis();
            long waitTime = msecs;

            do {

                result = getTimed(Math.min(waitTime, interruptPollPeriodMs));
                if (result != null) return result;

                // Remaining time is counted from the start. Example: msecs 1000 with 300 elapsed
                // leaves 700 for the next poll period.
                waitTime = msecs - (System.currentTimeMillis() - startTime);

            } while (waitTime > 0);

        } else
            result = getTimed(msecs);
        
        return result;

    }

    private Object getTimed(long msecs) throws InterruptedException, IllegalStateException {

        if (aborted) throw new NdAsynchronousChannelAbortException(NdAsynchronousChannelAbortException.ABORT_ALL);
        if (abortTakes) throw new NdAsynchronousChannelAbortException(NdAsynchronousChannelAbortException.ABORT_TAKES,abortTakeId);

        if (Thread.interrupted()) throw new InterruptedException(); // we are required to throw it on entry if interrupted

        // attempt to peek anything available without waiting
        Object result = peekNow();
        if (result != null) return result;

        // wait on channel lock
        synchronized (lock) {

            try {

                long waitTime = msecs;
                // startTime is 0 when msecs is not positive; it is then unused, because the loop
                // breaks before waiting.
                long startTime = msecs <= 0? 0 : System.currentTimeMillis(); // begin now if no wait time
                _waitingForTake++;
                for (;;) {

                    if (aborted) throw new NdAsynchronousChannelAbortException(NdAsynchronousChannelAbortException.ABORT_ALL);
                    if (abortTakes) throw new NdAsynchronousChannelAbortException(NdAsynchronousChannelAbortException.ABORT_TAKES,abortTakeId);

                    // retrieve whatever is there now
                    result = peekNow();
                    if (result != null)
                        break;

                    // no retrievable item, wait
                    if (waitTime <= 0) break;
                    
                    lock.wait(waitTime);
                    // Recomputing from the start means spurious or early wake-ups do not extend
                    // the total wait beyond msecs.
                    waitTime = msecs - (System.currentTimeMillis() - startTime);

                }

                _waitingForTake--;

            } catch (InterruptedException ex) {

                // notify another thread, then rethrow exception
                _waitingForTake--;
                lock.notify();
                throw ex;

            }

        }

        return result;

    }

// -------

    /**
        Perform a timed take, waiting within the specified time interval for an item to be retrieved.
    */
    public Object poll(long msecs) throws InterruptedException, IllegalStateException {

        Object result = null;

        if (NdThreadUtil.isInterruptPollEnabled()) {

            long interruptPollPeriodMs = NdThreadUtil.getInterruptPollPeriodMs();
            // Same timing as get(long): a non-positive timeout makes one dequeue attempt without
            // waiting.
            long startTime = msecs <= 0? 0 : System.currentTimeMillis();;
            long waitTime = msecs;

            do {

                result = pollTimed(Math.min(waitTime, interruptPollPeriodMs));
                if (result != null) return result;

                waitTime = msecs - (System.currentTimeMillis() - startTime);

            } while (waitTime > 0);

        } else
            result = pollTimed(msecs);
        
        return result;

    }

    private Object pollTimed(long msecs) throws InterruptedException, IllegalStateException {

        if (aborted) throw new NdAsynchronousChannelAbortException(NdAsynchronousChannelAbortException.ABORT_ALL);
        if (abortTakes) throw new NdAsynchronousChannelAbortException(NdAsynchronousChannelAbortException.ABORT_TAKES,abortTakeId);

        if (Thread.interrupted()) throw new InterruptedException(); // we are required to throw it on entry if interrupted

        // attempt to take anything available without waiting
        Object result = dequeueNow();
        if (result != null) return result;

        // wait on channel lock
        synchronized (lock) {

            try {

                long waitTime = msecs;
                long startTime = msecs <= 0? 0 : System.currentTimeMillis(); // begin now if no wait time
                _waitingForTake++;
                for (;;) {

                    if (aborted) throw new NdAsynchronousChannelAbortException(NdAsynchronousChannelAbortException.ABORT_ALL);
                    if (abortTakes) throw new NdAsynchronousChannelAbortException(NdAsynchronousChannelAbortException.ABORT_TAKES,abortTakeId);

                    // retrieve whatever is there now
                    result = dequeueNow();
                    if (result != null)
                        break;

                    // no retrievable item, wait
                    if (waitTime <= 0) break;
                    
                    lock.wait(waitTime);
                    // Example: msecs 500 and a wake-up after 200 leaves a further wait of 300.
                    waitTime = msecs - (System.currentTimeMillis() - startTime);

                }

                _waitingForTake--;

            } catch (InterruptedException ex) {

                // notify another thread, then rethrow exception
                _waitingForTake--;
                lock.notify();
                throw ex;

            }

        }

        return result;

    }

// ---

    /**
        Verify if the channel is empty now.
    */
    public boolean isEmpty() throws IllegalStateException {

        if (aborted) throw new NdAsynchronousChannelAbortException(NdAsynchronousChannelAbortException.ABORT_ALL);
        // Read without either lock, so the answer may already be stale when the caller uses it.
        return head.next == null;

    }

    /**
        Empty the channel, discarding any currently stored items.
    */
    public void empty() throws IllegalStateException {

        // Locks are taken in the order lock, then this, as in abort and abortForTake, to avoid
        // deadlock. A new sentinel drops every queued item.
        synchronized(lock) { // make sure none of the takes can proceed

            synchronized(this) { // prevent enqueue/dequeue activity
            
                if (aborted) throw new NdAsynchronousChannelAbortException(NdAsynchronousChannelAbortException.ABORT_ALL);

                head = new NdChannelEntry(null);
                tail = head;

            }

        }

    }

// ---

    /**
        Puts the channel in a permanently aborted state. Later calls to put, take, peek and get
        will throw NdAsynchronousChannelAbortException, and waiting takes are rejected even if
        there is something in the channel that they could take.
    */
    public void abort() throws IllegalStateException {

        // A second abort throws instead of being ignored.
        if (aborted) throw new NdAsynchronousChannelAbortException(NdAsynchronousChannelAbortException.ABORT_ALL);

        synchronized (lock) { // make sure everybody knows that abort happened

            synchronized (this) { // exclude concurrent dequeue and peek
            
                aborted = true;

                // signal all while we hold the lock to ensure that all takes are notified
                lock.notifyAll();

            }

        }

    }

// --------------------------------

    /**
        Aborts all blocking item retrieval requests, which causes them to throw
        NdAsynchronousChannelAbortException from within take() or get().
        @param abortTakeId item identifying the take operation being aborted
        @return true if at least one take was waiting
     */
    public boolean abortForTake(int abortTakeId) throws IllegalStateException {

        if (aborted) throw new NdAsynchronousChannelAbortException(NdAsynchronousChannelAbortException.ABORT_ALL);

        boolean result;
        synchronized (lock) { // make sure everybody knows that an abort happened

            synchronized (this) {

                result = _waitingForTake > 0;
                // abortTakes is never reset here, so after this call every later take, get, poll
                // and timed get on this channel throws ABORT_TAKES; put and peek still work.
                abortTakes = true;
                this.abortTakeId = abortTakeId;

                // signal all while we hold the lock to ensure that all takes are notified
                lock.notifyAll();

            }        

        }

        return result;

    }

    /**
        Shortcut for abortForTake(0).
        @return true if at least one take was waiting
     */
    public boolean abortForTake() throws IllegalStateException {

        return abortForTake(0);

    }

    /**
        Returns the number of unmatched takers waiting for data.
        @return number of waiting takers
     */
    public int getWaitingForTake() {

        // Read under lock, the same monitor that guards every update of the count.
        synchronized (lock) {

            return _waitingForTake;

        }

    }

// --------------------------------

    /** Create the empty channel.  */
    public NdAsynchronousChannel() {        
        // Starts with an empty sentinel; head == tail means empty.
        head = new NdChannelEntry(null);
        tail = head;
    }

    /** Add an item at the end of the queue, signaling possible take waits. */
    private void enqueue(Object x) {

        // The entry is built outside the lock to keep the locked section short.
        NdChannelEntry enqueued = new NdChannelEntry(x);

        // The append happens under lock and this, the monitor dequeueNow holds, so an append and
        // a removal of the last item cannot overlap on the same entry.
        synchronized (lock) {

            synchronized (this) {
                tail.next = enqueued;
                tail = enqueued;
            }
            // All waiters are woken, since a waiting get does not consume the item; the waiting
            // check skips notify when no taker is waiting.
            if (_waitingForTake > 0)
                lock.notifyAll();

        }

    }

// --------------------------------

    private final Object lock = new Object();
    

    private NdChannelEntry head;
    private NdChannelEntry tail; 
    /**
     * Changed only under lock; counts takers blocked inside the lock, not those in the quick first
     * try.
     */
    protected int _waitingForTake = 0;


    private boolean aborted = false; //! Applies to all calls
    private boolean abortTakes = false; //! Applies to waiting take()/get() threads

    private int abortTakeId = 0; //! Identifier passed with take aborts

}
