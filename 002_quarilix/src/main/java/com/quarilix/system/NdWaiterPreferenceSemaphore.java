/*
 * A counting semaphore in which an arriving thread takes a permit at once only when permits
 * outnumber the threads already waiting, so queued threads are served before newcomers. Blocked
 * acquire and attempt calls count themselves in _waits, and release notifies one waiter per permit
 * added.
 */
package com.quarilix.system;

/**
 * A Semaphore implementation that ensures that arriving threads wait
 * until older waiting threads are signalled.
 */

public final
class NdWaiterPreferenceSemaphore
    extends NdSemaphore
{
    public NdWaiterPreferenceSemaphore(int initialPermits)
    {
        super(initialPermits);
    }

    /**
     * Number of threads currently waiting for a permit.
     **/
    protected int _waits = 0;

    public void acquire() throws InterruptedException {
        if (Thread.interrupted()) throw new InterruptedException();
        synchronized (this) {
            // Example: with one permit and one waiter, 1 > 1 is false, so the newcomer queues
            // behind the waiter that release already signalled.
            if (_permits > _waits) {
                // no need to wait -- have a permit on the fly
                --_permits;
            }
            else {
                ++_waits; // otherwise hit the wall
                try {
                    // Loops because wait can return with no permit available. A woken waiter
                    // checks only that a permit exists, not the waiter count.
                    do { wait(); } while (_permits <= 0);
                    --_waits;
                    --_permits;
                }
                catch (InterruptedException ex) {
                    // Passes on, through notify, any signal this thread may have received, so the
                    // permit is not lost.
                    --_waits;
                    notify();
                    throw ex;
                }
            }
        }
    }

    public boolean attempt(long msecs) throws InterruptedException {
        if (Thread.interrupted()) throw new InterruptedException();
        synchronized (this) {
            if (_permits > _waits) {
                --_permits;
                return true;
            }
            else if (msecs <= 0)
                return false;
            else {
                ++_waits;
                long startTime = System.currentTimeMillis();
                long waitTime = msecs;
                try {
                    for (;;) {
                        wait(waitTime);
                        if (_permits > 0) {
                            --_waits;
                            --_permits;
                            return true;
                        }
                        else {
                            // The remaining time is measured from the start, so a wake-up with no
                            // permit waits again only for what is left.
                            waitTime = msecs - (System.currentTimeMillis() - startTime);
                            if (waitTime <= 0) {
                                --_waits;
                                return false;
                            }
                        }
                    }
                }
                catch (InterruptedException ex) {
                    --_waits;
                    notify();
                    throw ex;
                }
            }
        }
    }

    public synchronized void release() {
        ++_permits;
        notify();
    }

    public synchronized void release(int n) {
        _permits += n;
        for (int i = 0; i < n; ++i)
            notify();
    }
}
