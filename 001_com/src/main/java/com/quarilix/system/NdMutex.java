package com.quarilix.system;

/**
 * Each instance of this class is a mutual exclusion lock. Use a mutex when only a
 * single thread at a time should execute a segment of code. Create a mutex and use it
 * to surround the critical section of code.
 * <p>
 * Example:
 * <p>
 * <code>
 * m = new NdMutex();<br>
 * .<br>
 * .<br>
 * .<br>
 * m.acquire();<br>
 * try {<br>
 *     .<br>
 *     . // (critical section)<br>
 *     .<br>
 * }<br>
 * finally {<br>
 *     m.release(); // unlock in case of exceptions<br>
 * }<br>
 * </code>
 */
public class NdMutex implements NdSync {
    /**
     * Construct a new NdMutex.
     */
    public NdMutex() {
    }

    /**
     * Primary synchronization mechanism.
     *
     * @throws InterruptedException waiting thread is interrupted.
     */
    public void acquire() throws InterruptedException {
        // Thread.interrupted() clears the flag, so a caller that is already interrupted fails at
        // once without blocking and leaves with the flag cleared.
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }

        synchronized (this) {
            try {
                // A loop, not an if: the wait can wake spuriously, or another thread can take the
                // lock between the notify and this thread getting the monitor back.
                while (locked) {
                    wait();
                }

                locked = true;
            } catch (InterruptedException ex) {
                // This thread may have used up the single notify from release(), so the wakeup is
                // passed on to another waiter.
                notify(); // Release union'ed contextual lock
                throw ex;
            }
        }
    }

    /**
     * Release the lock held by the caller.
     */
    public synchronized void release() {
        locked = false;
        // Only one waiter can take the lock, so one notify is enough.
        notify();
    }

    /**
     * Attempt to acquire the lock within the specified time limit.
     *
     * @param msecs maximum time duration to wait for lock.
     * @return false if timed out and non-false otherwise.
     * @throws InterruptedException waiting thread is interrupted.
     */
    public boolean attempt(long msecs) throws InterruptedException {
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }

        synchronized (this) {
            if (!locked) {
                locked = true;
                return true;
            } else if (msecs <= 0) {
                return false;
            }

            long waitTime = msecs;
            long start = System.currentTimeMillis();

            try {
                for (;;) {
                    wait(waitTime);

                    if (!locked) {
                        locked = true;
                        return true;
                    }
                    else {
                        // The time left is measured from the first wait, so wakeups do not extend
                        // the limit: msecs 100 woken after 30 gives 70.
                        waitTime = msecs - (System.currentTimeMillis() - start);
                    }

                    if (waitTime <= 0) {
                        return false;
                    }
                }
            } catch (InterruptedException ex) {
                notify();
                throw ex;
            }
        }
    }

    private boolean locked = false;
}
