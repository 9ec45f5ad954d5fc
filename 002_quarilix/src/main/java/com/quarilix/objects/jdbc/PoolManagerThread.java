package com.quarilix.objects.jdbc;

/**
 * The manager thread periodically wakes up, at the pool's heart-beat interval, and asks the
 * connection pool to clean itself up.
 */

class PoolManagerThread extends Thread {

    private static String logPrefix = "DbDefConnectionPool._PoolManager: ";
    private NdDbDefConnectionPool pool;
    private Object lock;
    private long heartBeatInterval;
    private volatile boolean running;

    /**
     * Create and start this thread.
     */
    PoolManagerThread(NdDbDefConnectionPool pool) {
        super();

        this.pool = pool;
        // The interval is read only once here. Later changes must go through setHeartBeatInterval.
        heartBeatInterval = this.pool.getManagementThreadHeartBeat();
        this.lock = new Object();
        running = true;
        // Starts the thread from the constructor, so run() may begin before whoever built this
        // object has finished.
        start();
    }

    /** Thread's event loop. */
    public void run() {
        long interval;

        while (running) {
            try {
                interval = 0L;

                synchronized (this) {
                    interval = heartBeatInterval;
                }

                synchronized(lock) {
                    // Returns after the interval has passed, or when shutdown() notifies the lock.
                    // A value of 0 waits until notified.
                    if (running)
                        lock.wait(interval);
                }

                // Checked again after waking, so a shutdown that arrived during the wait skips the
                // cleanup.
                if( running ) {
                	pool.cleanUpPool();
                }
            }
            catch (Exception e) {
                // The loop keeps running after an exception so that one failed cleanup does not
                // stop pool management.
                DbLogger.log(logPrefix
                            + NdStrings.formatOne("ExceptionInManagementThread", e));
            }
        } /* end while */
    }

    /** Set the new frequency for this thread's awakening. */
    void setHeartBeatInterval(long milliseconds) {

        synchronized (this) {
            heartBeatInterval = milliseconds;
        }
    }

    void shutdown() {
        synchronized(lock) {
            running = false;
            lock.notifyAll();
        }
    }
} /* end PoolManagerThread */
