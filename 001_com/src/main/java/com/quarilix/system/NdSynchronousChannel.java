package com.quarilix.system;

/**
 * A rendezvous channel in which each <tt>put</tt> must wait for a corresponding <i>take</i>, and vice versa.
 * Synchronous channels do not provide any internal buffering. If a thread calls <tt>put</tt>, there must
 * then be another thread concurrently calling <tt>take</tt>.
 */
public class NdSynchronousChannel implements NdBoundedChannel {

    /**
     * Create a channel using the supplied put and take guards. These guards
     * can be used to manage and prioritize multiple readers or multiple writers.
     */
    public NdSynchronousChannel(NdSemaphore putGuard, NdSemaphore takeGuard) {
        // A put guard that starts with one permit allows one producer at a time to own the
        // transfer slot, and a take guard that starts at zero makes takers wait until a producer
        // has set the item.
        putSemaphore = putGuard;
        takeSemaphore = takeGuard;
    }


    /** Create a channel with semaphores that give preference to waiting threads. */
    public NdSynchronousChannel() {
        // The put semaphore starts with one permit so that only one put or offer is in flight at a
        // time, and the take semaphore starts with zero permits so a taker blocks until an item
        // has been set.
        this(new NdWaiterPreferenceSemaphore(1), new NdWaiterPreferenceSemaphore(0));
    }

    /** @return 0; synchronous channels have no internal capacity. */
    public int capacity() { return 0; }


    private synchronized void setTransferItem(Object item) {
        transferItem = item;
    }

    private synchronized Object takeTransferItem() {
        // Clearing the slot is how the producer learns the hand-off happened, because put and
        // offer stop waiting once transferItem is null.
        Object ret = transferItem;
        transferItem = null;
        notify(); // notify putter that transfer is completed.
        return ret;
    }

    /**
     * Take and return an element as soon as it is offered by a producer,
     * or throw an exception if <code>abort</code> is called
     * while waiting for an item.
     */
    public Object take() throws InterruptedException, IllegalStateException {
        if (aborted)
            throw new NdSynchronousChannelAbortException();

        // A take permit is released only after a producer has stored its item, so once this
        // returns the slot holds an item, unless abort released it.
        takeSemaphore.acquire();

        // abort releases the take semaphore to wake takers, so the flag has to be checked again
        // after waking up.
        if (aborted) {
            takeSemaphore.release();
            throw new NdSynchronousChannelAbortException();
        }

        return takeTransferItem();
    }

    public Object poll(long time) throws InterruptedException {
        if (aborted)
            throw new NdSynchronousChannelAbortException();

        Object ret = null;
        // A timeout or a zero wait with no item on offer returns null, so null stands for both
        // "nothing offered" and "timed out".
        if (takeSemaphore.attempt(time)) {
            if (aborted) {
                takeSemaphore.release();
                throw new NdSynchronousChannelAbortException();
            }
            ret = takeTransferItem();
        }

        return ret;
    }


    // Called with this object's lock held.
    private boolean cancelPutOnInterrupt(InterruptedException e)
            throws InterruptedException, IllegalStateException {

        // This loop decides whether an interrupted producer still owns its item. If it does, the
        // offer is withdrawn and e is rethrown. If a taker got the item first, the interrupt is
        // restored and the put counts as done.
        while (true) {
            if (aborted)
                throw new NdSynchronousChannelAbortException();

            boolean throwException = false;

            try {
                // Winning the take permit back proves that no taker consumed the release, so the
                // item can be withdrawn with no taker ever seeing it.
                if (transferItem != null) {
                    // if we can acquire takeSemaphore,
                    // pursuant to takeSemaphore's priority,
                    // we can be reasonably certain that we should
                    // cancel the transfer and throw an interrupt exception.
                    if (takeSemaphore.attempt(0)) {
                        transferItem = null;  // cancel by taking attempt away.
                        throwException = true;
                    }
                    else {
                        // If we cannot acquire, then a take attempt is already underway,
                        // avoid deadlock by spinning. To give take-ers a reasonable priority, we
                        // spin by waiting, so we must continue the while loop with the lock held.

                        if (takeSemaphore.permits() != 0) {
                            // wait a short while to give the take-er a chance.
                            wait(1);
                        }
                        else if (NdThreadUtil.isInterruptPollEnabled()){
                            // wait in intervals to deliver interrupts, and then continue
                            long pollPeriod = NdThreadUtil.getInterruptPollPeriodMs();
                            // The lock is held while this runs, so takers still get in, because
                            // wait() gives up the monitor between polls.
                            while (true) {
                                if (Thread.interrupted())
                                    throw new InterruptedException();
                                wait(pollPeriod);
                                if (transferItem == null) break;
                            }
                        }
                        else {
                            // wait until notified
                            wait();
                        }
                    }
                }
                else {
                    // If we can't find transferItem, a take-er
                    // already obtained the item. Must throw away exception, interrupt self,
                    // and return regularly.
                    Thread.currentThread().interrupt();
                    // The transfer has already completed, so the caller sees success with its
                    // interrupt flag set again rather than an exception.
                    return true;
                }
                // Throwing e from inside the try lands in the catch below, which passes it on to
                // the caller once the offer has been withdrawn.
                if (throwException) throw e;
            }
            catch (InterruptedException ex) {
                if (throwException) throw ex;
                // Interruptions during the spin are ignored; the loop retries.
            }
        }
    }

    public void put(Object item) throws InterruptedException, IllegalStateException {
        // Null cannot be used as an item, because a null transferItem is the signal that a
        // transfer has finished.
        if (item == null)
            throw new IllegalArgumentException();

        if (aborted)
            throw new NdSynchronousChannelAbortException();

        putSemaphore.acquire();

        if (aborted) {
            putSemaphore.release();
            throw new NdSynchronousChannelAbortException();
        }

        try {
            // The item has to be stored before the take permit is released, or a taker could wake
            // up and read null.
            setTransferItem(item);

            takeSemaphore.release(); // realease take-er.

            // Be sure to cancel the put and release the put semaphore
            // before an exception leaves this method.

            synchronized(this) {
                // The monitor is held from this point until the taker clears the slot. wait()
                // gives it up so takeTransferItem can get in.
                try {
                    if (NdThreadUtil.isInterruptPollEnabled()) {
                        long pollPeriod = NdThreadUtil.getInterruptPollPeriodMs();
                        while (true) {
                            if (Thread.interrupted())
                                throw new InterruptedException();
                            if (aborted)
                                throw new NdSynchronousChannelAbortException();

                            wait(pollPeriod);
                            if (transferItem == null && !aborted) break;
                        }
                    }
                    else {
                        while(true) {
                            if (aborted)
                                throw new NdSynchronousChannelAbortException();
                            if (transferItem == null) break;
                            wait();
                        }
                    }
                }
                catch(InterruptedException e) {
                    cancelPutOnInterrupt(e);
                }
            }
        }
        finally {
            // The put permit is always given back, even on abort or interrupt, so the next
            // producer is not stranded.
            putSemaphore.release(); // allow next put.
        }
    }

    public boolean offer(Object item, long waitTime) throws InterruptedException, IllegalStateException {
        if (item == null)
            throw new IllegalArgumentException();

        if (aborted)
            throw new NdSynchronousChannelAbortException();

        // A wait time of zero or less skips the clock read, because timeout then stays at or below
        // zero and is never recomputed.
        long start = waitTime <= 0? 0 : System.currentTimeMillis();

        if (!putSemaphore.attempt(waitTime))
            return false;

        if (aborted) {
            putSemaphore.release();
            throw new NdSynchronousChannelAbortException();
        }

        setTransferItem(item);
        takeSemaphore.release(); // allow a single take-er to paticipate.

        synchronized(this) {
            try {
                long timeout = waitTime;
                for(;;) {
                    if (aborted)
                        throw new NdSynchronousChannelAbortException();

                    if (transferItem == null)
                        return true; // got rid of element before timeout expired


                    // The remaining time is only recomputed while it is positive, so once it
                    // reaches zero it stays on the cancel path.
                    if (timeout > 0)
                        timeout = waitTime - (System.currentTimeMillis() - start);  //recalc

                    if (timeout > 0) {
                        if (NdThreadUtil.isInterruptPollEnabled()) {
                            long pollPeriod = NdThreadUtil.getInterruptPollPeriodMs();
                            for (;;) {
                                // Each wait lasts the shorter of the poll period and the time
                                // left. For example, with 250 ms left and a 100 ms period, the
                                // waits are 100, 100 and 50 ms.
                                long t = timeout > pollPeriod? pollPeriod: timeout;
                                if (Thread.interrupted())
                                    throw new InterruptedException();
                                if (aborted)
                                    throw new NdSynchronousChannelAbortException();

                                wait(t);
                                if (transferItem == null)
                                    break;

                                timeout = waitTime - (System.currentTimeMillis() - start);  //recalc
                                if (timeout <= 0)
                                    break;
                            }
                        }
                        else
                            wait(timeout);
                    }
                    else {
                        // No time to wait. Be sure we do not timeout w/o
                        // canceling current offer.
                        if (takeSemaphore.attempt(0)) {
                            // Cancellation of the offer can be done simply
                            // by taking the attempt.
                            // reaquire take permit to return to initial state

                            if (aborted)
                                throw new NdSynchronousChannelAbortException();

                            // Taking back the permit this offer released puts the take semaphore
                            // back where it started, so no later taker can read a withdrawn item.
                            transferItem = null;
                            return false;
                        }
                        else {
                            // If we cannot acquire take attempt, then some
                            // take attempt is already in progress, so we must
                            // spin. To allow take-ers good prioity, we
                            // give a wait of 1 ms. if no takes are
                            // currently in progress, we continuously
                            // poll until interrupted or the take occurs.
                            if (takeSemaphore.permits() != 0) {
                                // wait to be interrupted, or acquire resource, or get a minimal
                                // shot at proceeding w/o timeout.
                                wait(1);
                            }
                            else if (NdThreadUtil.isInterruptPollEnabled()) {
                                // With no permits left, a taker already holds the permit and is
                                // expected to clear the slot, so this waits for that rather than
                                // cancelling.
                                long pollPeriod = NdThreadUtil.getInterruptPollPeriodMs();
                                while (true) {
                                    if (Thread.interrupted())
                                        throw new InterruptedException();
                                    if (aborted)
                                        throw new NdSynchronousChannelAbortException();

                                    wait(pollPeriod);
                                    if (transferItem == null) break;
                                }
                            }
                            else
                                wait();
                        }
                    }
                }
            }
            catch(InterruptedException e) {
                // If the interrupt came too late, because the taker already cleared the slot, the
                // offer returns true with the thread's interrupt flag set again.
                return cancelPutOnInterrupt(e);
            }
            finally {
                // The put permit is released on every exit, whether the offer returned true or
                // false, was aborted, or was interrupted.
                putSemaphore.release();
            }
        }
    }



    /**
     * Cause all threads waiting on a put or take to throw an IllegalStateException
     */
    public void abort() throws IllegalStateException {
        // Calling abort a second time throws, just like any other operation on a channel that has
        // already been aborted.
        if (aborted)
            throw new NdSynchronousChannelAbortException();

        synchronized(this) {
            aborted = true;
            transferItem = null;

            // Each semaphore gets one extra permit, so a blocked putter and a blocked taker wake
            // up, see the aborted flag and pass the permit on to the next waiter.
            putSemaphore.release();  // wake up waiting threads
            takeSemaphore.release();

            // a putting or taking thread can  be blocking on notify().
            notifyAll();
        }
    }


    private NdSemaphore putSemaphore;
    private NdSemaphore takeSemaphore;

    private Object transferItem = null;
    private boolean aborted = false;
}
