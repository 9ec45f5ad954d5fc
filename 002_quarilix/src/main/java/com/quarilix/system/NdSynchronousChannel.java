/*
 * Hands one object at a time from a putting thread to a taking thread, with no storage beyond a
 * single item slot. A putter takes the put permit, stores the item, releases one take permit, then
 * waits on this object's monitor until a taker clears the slot. A taker acquires that take permit
 * and clears the slot, which wakes the putter. The put semaphore serializes putters, and the take
 * semaphore's count tells whether a stored item has been claimed. After abort, every later take,
 * poll, put, offer or abort throws NdSynchronousChannelAbortException, and blocked callers are
 * woken so they can throw it as well.
 */
package com.quarilix.system;

/**
 * A synchronization class including of <b>methods of transferring
 * objects</b> from one thread to another with <b>a requirement of simultaneous execution</b> of
 * calls to these methods.
 * <p>
 * During a transmission operation a thread calling the transmitting partner will
 * be blocked until a call to the remaining part of the channel has been
 * made.
 */
public
class NdSynchronousChannel implements NdBoundedChannel {
        /**
         * The item slot. Null means empty or already taken, which is why put and offer reject null
         * messages.
         */
        private Object item = null;

        /**
         * Set only by abort and never cleared. The public operations check it before blocking and
         * again after waking.
         */
        private boolean aborted = false;

        /**
         * With the default constructor this holds one permit, so only one put or offer at a time
         * owns the item slot. It is released in finally once the hand-off ends.
         */
        private NdSemaphore putSemaphore;
        /**
         * Starts at zero. Put and offer release one permit after storing an item, so a free permit
         * means an item is waiting. A putter that wins this permit back withdraws its item.
         */
        private NdSemaphore takeSemaphore;

	public NdSynchronousChannel() {
        this(new NdWaiterPreferenceSemaphore(1), new NdWaiterPreferenceSemaphore(0));
	}

	public NdSynchronousChannel(NdSemaphore putSemaphore, NdSemaphore takeSemaphore) {
                this.putSemaphore = putSemaphore;
                this.takeSemaphore = takeSemaphore;
	}

	/**
	 * Zero, because nothing is buffered and every put must meet a taker.
	 */
	public int capacity() {
                return 0;
	}

        /**
         * Synchronized so the stored reference is visible to the taker that later reads it in
         * takeItem under the same lock.
         */
        private synchronized void setItem(Object item) {
                this.item = item;
        }

        /**
	 * Removes the handed over message and wakes the waiting putter.
	 */
        private synchronized Object takeItem() {
                Object message = this.item;
                this.item = null;
                // With the default semaphores, only the one putter that owns the put permit waits
                // on this monitor, so a single notify is enough to wake it.
                notify();
                return message;
        }

        public Object take()
                throws InterruptedException, IllegalStateException
        {
                // Fails at once, without touching the semaphore, after abort.
                if (aborted)
                        throw new NdSynchronousChannelAbortException();

                // Blocks until a putter has stored an item and released a permit, or until abort
                // releases one.
                this.takeSemaphore.acquire();
                // Woken by abort rather than by a putter. The permit is released again so the next
                // blocked taker also wakes and sees the flag, passing the wake-up down the queue.
                if (aborted) {
                        this.takeSemaphore.release();
                        throw new NdSynchronousChannelAbortException();
                }

                return takeItem();
	}

        /**
	 * Retrieve and remove message, or timeout if still empty.
	 * @param millis the maximum time to wait in milliseconds.
         * @exception InterruptedException if the current thread has been
         * interrupted at a point at which interruption is detected.
         * If so, then the thread's interrupt status will be cleared.
         * @return either the message, or <code>null</code> if the
         * operation timed out
	 */
        public Object poll(long millis) throws InterruptedException {
                if (aborted)
                        throw new NdSynchronousChannelAbortException();

                Object message = null;

                // With the default semaphore this returns false once millis pass without a permit,
                // and message stays null. For millis of zero or less it succeeds only if a permit
                // is already free and no thread is queued for it.
                if (this.takeSemaphore.attempt(millis)) {
                        if (aborted) {
                                // Passes the permit on, as in take, so other waiting takers also
                                // see the abort.
                                this.takeSemaphore.release();
                                throw new NdSynchronousChannelAbortException();
                        }

                        message = takeItem();
                }
                return message;
	}

        /**
         * Completes a put that was interrupted while waiting for a taker.
         * Waits until the item has been taken, or withdraws it when it can
         * get the take permit itself, then restores the thread's interrupt status.
         */
        private boolean completeInterruptedPut(InterruptedException exc)
                throws InterruptedException, IllegalStateException
        {
                // Runs under this object's lock, held by the calling put or offer. That makes the
                // wait calls legal and keeps the slot checks from racing with takeItem.
                for (;;) {
                        if (aborted)
                                throw new NdSynchronousChannelAbortException();

                        try {
                                // The taker has already cleared the slot, so the hand-off
                                // succeeded. The interrupt is kept by setting the flag again
                                // instead of throwing.
                                if (this.item == null) {
                                        Thread.currentThread().interrupt();
                                        return true;
                                }
                                else if (this.takeSemaphore.attempt(0)) {
                                        // no taker holds the permit: withdraw the item
                                        this.item = null;
                                        // The original exception is recognised by the catch below
                                        // and leaves the loop. The item was never delivered.
                                        throw exc;
                                }

                                /* Otherwise we need to wait for an in-progress receiver to proceed.
                                 */
                                else if (this.takeSemaphore.permits() == 0) {
                                        // A permit count of zero means a taker has acquired the
                                        // permit but not yet run takeItem, so the putter must wait
                                        // for it to clear the slot. With polling enabled, the
                                        // interrupt flag is checked once per period.
                                        if (NdThreadUtil.isInterruptPollEnabled()) {
                                                long interruptPollPeriodMs = NdThreadUtil.getInterruptPollPeriodMs();
                                                for (;;) {
                                                        if (Thread.interrupted())
                                                                throw new InterruptedException();
                                                        wait(interruptPollPeriodMs);
                                                        // Leaves only this inner loop. The outer loop then
                                                        // finds the empty slot and returns true.
                                                        if (this.item == null)
                                                                break;
                                                }
                                        }
                                        else {
                                                // The notify in takeItem ends this wait.
                                                wait();
                                        }
                                }
                                else {
                                        // A permit is free but attempt(0) failed. The
                                        // waiter-preference semaphore does this while other
                                        // threads are queued for the permit, so this waits one
                                        // millisecond and checks again.
                                        wait(1);
                                }
                        }
                        catch (InterruptedException caught) {
                                // A new interrupt during these waits is swallowed and the loop
                                // retries. Only the original exception, thrown above, propagates.
                                if (caught == exc)
                                        throw exc;
                        }
                }
        }

        /**
	 * Hand over message, blocking until a taker has removed it.
	 */
        public void put(Object message)
                throws InterruptedException, IllegalStateException
        {
                // Null is reserved to mark the empty slot.
                if (message == null)
                        throw new IllegalArgumentException();
                if (aborted)
                        throw new NdSynchronousChannelAbortException();

                // Blocks while another put or offer owns the slot.
                this.putSemaphore.acquire();
                // Woken by abort's release. The permit is handed on so other blocked putters wake
                // too.
                if (aborted) {
                        this.putSemaphore.release();
                        throw new NdSynchronousChannelAbortException();
                }

                try {
                        // The item is stored before the take permit is released, so a taker that
                        // wins the permit always finds it.
                        setItem(message);
                        this.takeSemaphore.release();

                        // The slot is checked under this lock, so a notify sent before the wait
                        // does no harm. The plain branch checks the slot before waiting, and the
                        // polling branch checks it again after at most one period.
                        synchronized (this) {
                                try {
                                        // Splitting the wait into periods means an interrupt flag
                                        // set without a wake-up, or an abort, is noticed within
                                        // one period.
                                        if (NdThreadUtil.isInterruptPollEnabled()) {
                                                long interruptPollPeriodMs = NdThreadUtil.getInterruptPollPeriodMs();
                                                for (;;) {
                                                        if (Thread.interrupted())
                                                                throw new InterruptedException();
                                                        if (aborted)
                                                                throw new NdSynchronousChannelAbortException();
                                                        wait(interruptPollPeriodMs);
                                                        if (this.item == null && !aborted)
                                                                break;
                                                }
                                        }
                                        else {
                                                // Abort and the slot are checked before every wait,
                                                // so a wake-up from takeItem or from abort's
                                                // notifyAll ends the loop.
                                                for (;;) {
                                                        if (aborted)
                                                                throw new NdSynchronousChannelAbortException();
                                                        if (this.item == null)
                                                                break;
                                                        wait();
                                                }
                                        }
                                }
                                catch (InterruptedException exc) {
                                        // The item may still be in the slot.
                                        // completeInterruptedPut either confirms delivery and
                                        // keeps the interrupt flag set, or withdraws the item and
                                        // rethrows. Its true result is not used here.
                                        completeInterruptedPut(exc);
                                }
                        }
                }
                finally {
                        // Runs on every exit, including abort and interrupt, so the next putter
                        // can proceed.
                        this.putSemaphore.release();
                }
	}

	/**
	 * Hand over message, waiting at most the given time for a taker.
	 * @param millis the maximum time to wait in milliseconds.
	 * @return <code>false</code> if no taker removed the message in time
	 */
        public boolean offer(Object message, long millis)
                throws InterruptedException, IllegalStateException
        {
                if (message == null)
                        throw new IllegalArgumentException();
                if (aborted)
                        throw new NdSynchronousChannelAbortException();

                // startTime is needed only when there is a time limit. For millis of zero or less,
                // waitTime stays non-positive, so the item is withdrawn on the first pass unless
                // it has already been taken.
                long startTime = (millis <= 0) ? 0 : System.currentTimeMillis();
                long waitTime = millis;

                // The same millis bounds both the wait for the put permit and, through startTime,
                // the whole call. False here means no permit was obtained, so there is nothing to
                // release.
                if (!this.putSemaphore.attempt(millis)) {
                        return false;
                }

                if (aborted) {
                        this.putSemaphore.release();
                        throw new NdSynchronousChannelAbortException();
                }

                setItem(message);
                this.takeSemaphore.release();

                // Reaching this point means the put permit is held, and the finally below returns
                // it on every exit.
                synchronized (this) {
                        try {
                                for (;;) {
                                        if (aborted)
                                                throw new NdSynchronousChannelAbortException();

                                        if (this.item == null)
                                                // item was removed already
                                                return true;

                                        // The remaining time counts from the start of offer. For
                                        // example, millis of 100 with 30 ms spent waiting for the
                                        // put permit leaves waitTime at 70.
                                        if (millis > 0) {
                                                waitTime = millis - (System.currentTimeMillis() - startTime);
                                        }

                                        if (waitTime > 0) {
                                                if (NdThreadUtil.isInterruptPollEnabled()) {
                                                        long interruptPollPeriodMs = NdThreadUtil.getInterruptPollPeriodMs();
                                                        long timeToWait = waitTime;
                                                        long startWait = (timeToWait <= 0) ? 0 : System.currentTimeMillis();

                                                        for (;;) {
                                                                if (timeToWait <= 0)
                                                                        break;
                                                                // Example: a waitTime of 250 with a period of 100
                                                                // gives waits of 100, 100 and 50 ms. timeToWait then
                                                                // reaches zero, and the outer loop recomputes
                                                                // waitTime, which is now non-positive.
                                                                long pollTime = Math.min(timeToWait,
                                                                                         interruptPollPeriodMs);
                                                                if (Thread.interrupted())
                                                                        throw new InterruptedException();
                                                                if (aborted)
                                                                        throw new NdSynchronousChannelAbortException();
                                                                wait(pollTime);
                                                                if (this.item == null) {
                                                                        // item was removed already
                                                                        break;
                                                                }
                                                                timeToWait = waitTime - (System.currentTimeMillis() - startWait);
                                                        }
                                                }
                                                else
                                                        wait(waitTime);
                                        }
                                        else {
                                                // Out of time. Winning the take permit back proves
                                                // no taker has claimed the item, so it can be
                                                // withdrawn and offer reports false.
                                                if (this.takeSemaphore.attempt(0)) {
                                                        // Timed out and no taker holds the permit: withdraw the item

                                                        if (aborted) {
                                                                throw new NdSynchronousChannelAbortException();
                                                        }
                                                        else {
                                                                this.item = null;
                                                                return false;  // timed out
                                                        }
                                                }

                                                else if (this.takeSemaphore.permits() == 0) {
                                                        // A taker already holds the permit, so delivery is
                                                        // committed. Offer waits, past its time limit, for
                                                        // that taker to clear the slot.
                                                        if (NdThreadUtil.isInterruptPollEnabled()) {
                                                                long interruptPollPeriodMs = NdThreadUtil.getInterruptPollPeriodMs();
                                                                for (;;) {
                                                                        if (Thread.interrupted())
                                                                                throw new InterruptedException();
                                                                        if (aborted)
                                                                                throw new NdSynchronousChannelAbortException();
                                                                        wait(interruptPollPeriodMs);
                                                                        if (this.item == null)
                                                                                break;
                                                                }
                                                        }
                                                        else {
                                                                wait();
                                                        }
                                                }
                                                else {
                                                        // A permit is free, but queued takers make
                                                        // attempt(0) fail, so this waits one millisecond to
                                                        // let them run.
                                                        wait(1);
                                                }
                                        }
                                }
                        }
                        catch (InterruptedException exc) {
                                // Returns true if the item was taken before the interrupt.
                                // Otherwise the item is withdrawn and the interrupt, or an abort
                                // exception, is thrown.
                                return completeInterruptedPut(exc);
                        }
                        finally {
                                // Covers every exit from the synchronized block, including the
                                // timeout and abort paths.
                                this.putSemaphore.release();
                        }
                }
        }

        /**
         * A second abort throws, like any other operation after abort.
         */
        public void abort() throws IllegalStateException {
                if (aborted)
                        throw new NdSynchronousChannelAbortException();
                else {
                        synchronized(this) {
                                aborted = true;
                                this.item = null;
                                // One permit on each semaphore wakes a single blocked taker or
                                // putter. Each of them releases the permit again after seeing the
                                // flag, so the wake-up passes to the rest.
                                putSemaphore.release();
                                takeSemaphore.release();
                                // Wakes putters waiting on the monitor for their item to be taken;
                                // they see the flag and throw.
                                notifyAll();
                        }
                }
        }
}
