package com.quarilix.system;

/**
 * A counting semaphore that favours threads already waiting. A newcomer takes a permit at once
 * only when permits outnumber the waiting threads, so a released permit goes to a waiter before a
 * new arrival. Waiters sleep on this object's monitor, and release wakes them with notify.
 */
public final class NdWaiterPreferenceSemaphore extends NdSemaphore {

    public NdWaiterPreferenceSemaphore(int initialPermits) {
        super(initialPermits);
    }

    public void acquire() throws InterruptedException {
        if (Thread.interrupted()) throw new InterruptedException();

        synchronized(this) {
            // use while tests for safe exits
            if (_permits > _waits) {
                --_permits;
                return;
            }
            else {
                ++_waits;
                try {
                    for (;;) {
                        wait();
                        if (_permits > 0){
                            --_waits;
                            --_permits;
                            return;
                        }
                    }
                }
                catch (InterruptedException ex) {
                    --_waits;
                    // A waiter interrupted after consuming a notify passes that notify on, so the
                    // permit it signalled is not left unclaimed.
                    notify();
                    throw ex;
                }
            }
        }
    }

    public boolean attempt(long msecs) throws InterruptedException {
        if (Thread.interrupted()) throw new InterruptedException();
        synchronized(this) {
            // always allow possible barging
            if (_permits > _waits) {
                --_permits;
                return true;
            }
            else if (msecs <= 0)
                return false;
            else {
                ++_waits;
                // compute end time, in case of timeout
                long start = System.currentTimeMillis();
                long timeRemaining = msecs;

                try {
                    for (;;) {
                        wait(timeRemaining);
                        if (_permits > 0){
                            --_waits;
                            --_permits;
                            return true;
                        }
                        else {
                            // The remaining time is measured from start, so early wakeups never
                            // stretch the total wait. For example, with msecs 100, a wakeup at 30
                            // ms leaves 70 ms.
                            timeRemaining =
                                msecs - (System.currentTimeMillis() - start);
                            if (timeRemaining <= 0) {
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
        // One notify per added permit wakes up to n waiters.
        for (int i = 0; i < n; ++i) notify();
    }

    /**
     * Counts the threads currently blocked in acquire or attempt, and is compared against _permits
     * to decide whether a newcomer may barge.
     */
    protected int _waits = 0;
}
