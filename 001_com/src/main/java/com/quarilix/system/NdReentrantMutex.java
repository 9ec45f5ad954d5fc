package com.quarilix.system;

/**
 * Reentrant mutual exclusion lock. A variant of mutex that can be used when a
 * sequence of nested methods all use the same lock.
 * <p>
 * Example:
 * <p>
 * <code>
 * m = new NdReentrantMutex();
 * <br>
 * <br>class X {<br>
 *    int f() { m.acquire(); try { return g(); } finally { m.release(); } }<br>
 *    int g() { m.acquire(); try { return h(); } finally { m.release(); } }<br>
 *    int h() { m.acquire(); try { return 1; } finally { m.release(); } }<br>
 * }<br>
 * </code>
 */
public class NdReentrantMutex
    implements NdSync {

    /**
     * Primary synchronization mechanism.
     *
     * @throws InterruptedException waiting thread is interrupted.
     */
    public void acquire() throws InterruptedException {
        final NdNativeThreadFactory factory = NdThreadUtil.getNativeThreadFactory();
        // This wrapper is new on each call, so the owner check below compares underlying threads,
        // not wrappers.
        final NdNativeThread nativeThread = factory.currentThread();

        synchronized (this) {
            try {
                // Reentrancy is decided by identity of the underlying Thread. A second acquire by
                // the holder never waits.
                if (owningNativeThread != null &&
                    nativeThread.getNativeThread() == owningNativeThread.getNativeThread()) {
                    // Check interrupt status.
                    if (owner.isInterrupted() &&
                        Thread.interrupted()) {
                        // Here owner is the calling thread, so this checks and clears the caller's
                        // own interrupt flag.
                        throw new InterruptedException();
                    }

                    // It is OK to grant reentrant access.
                    holdCount += 1;
                    // Each nested acquire raises holdCount and needs its own matching release.
                    return;
                }
                else {
                    // Check interrupt status.
                    Thread thread = Thread.currentThread();
                    // The interrupt is checked after the monitor is taken. Together the two calls
                    // act like Thread.interrupted() and clear the flag.
                    if (thread.isInterrupted() &&
                        Thread.interrupted()) {
                        throw new InterruptedException();
                    }

                    // Otherwise, proceed as usual.
                    while (owner != null) {
                        // A loop, so spurious wakeups and lost races go back to waiting.
                        wait();
                    }

                    owner = thread;
                    // Holds a fresh wrapper for later owner checks. owner, owningNativeThread and
                    // holdCount are always set together under the monitor.
                    owningNativeThread = factory.currentThread();
                    holdCount = 1;
                }
            } catch (InterruptedException ex) {
                // Passes on a notify this thread may have used up, so a release is not lost.
                notify(); // Release union'ed contextual lock
                throw ex;
            }
        }
    }

    /**
     * Release the lock held by the caller.
     */
    public synchronized void release() {
        // The guard keeps holdCount from going below zero on an extra release.
        if (holdCount > 0) {
            holdCount -= 1;
        }

        // Only the last matching release frees the lock: three nested acquires need three releases
        // before a waiter is woken.
        if (holdCount == 0) {
            owner = null;
            owningNativeThread = null;
            notify();
        }
    }

    /**
     * Attempt to acquire the lock within the specified time limit.
     *
     * @param msecs maximum time duration to wait for lock.
     * @return false if timed out and non-false otherwise.
     * @throws InterruptedException waiting thread is interrupted.
     */
    public boolean attempt(long msecs) throws InterruptedException {
        final NdNativeThreadFactory factory = NdThreadUtil.getNativeThreadFactory();
        final NdNativeThread nativeThread = factory.currentThread();

        synchronized (this) {
            // The holder gets the lock again at once, whatever msecs is.
            if (owningNativeThread != null &&
                nativeThread.getNativeThread() == owningNativeThread.getNativeThread()) {
                // Check interrupt status.
                if (owner.isInterrupted() &&
                    Thread.interrupted()) {
                    throw new InterruptedException();
                }

                // It is OK to grant reentrant access.
                holdCount += 1;
                return true;
            }

            // A free lock is taken at once, even when msecs is zero or negative.
            if (owner == null) {
                // Check interrupt status.
                Thread thread = Thread.currentThread();
                if (thread.isInterrupted() &&
                    Thread.interrupted()) {
                    throw new InterruptedException();
                }

                // No other thread has it, so claim it.
                owner = thread;
                owningNativeThread = factory.currentThread();
                holdCount = 1;
                return true;
            }
            else if (msecs <= 0) {
                return false;
            }

            // Check interrupt status.
            Thread thread = Thread.currentThread();
            if (thread.isInterrupted() &&
                Thread.interrupted()) {
                throw new InterruptedException();
            }

            try {
                long waitTime = msecs;
                long start = System.currentTimeMillis();

                for (;;) {
                    wait(waitTime);

                    if (owner == null) {
                        // Go ahead and acquire it.
                        owner = thread;
                        owningNativeThread = factory.currentThread();
                        holdCount = 1;
                        return true;
                    }

                    // Time left is measured from the first wait: msecs 500 with 200 gone leaves
                    // 300.
                    waitTime = msecs - (System.currentTimeMillis() - start);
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

    /**
     * Returns null while no thread holds the lock.
     */
    public Thread getLockingThread() {
        return owner;
    }

    private Thread owner = null;
    private NdNativeThread owningNativeThread = null;
    private int holdCount = 0;
}
