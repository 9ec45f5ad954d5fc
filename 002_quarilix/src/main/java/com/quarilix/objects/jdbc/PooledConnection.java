/*
 * Wraps one connection with checkout bookkeeping. checkOut marks it in use, stamps the time and
 * counts up; release counts down, stamps the return time and clears the flag.
 */
package com.quarilix.objects.jdbc;

class PooledConnection {

    private NdDbConnection connection;
    private int useCount;
    private boolean inUse;
    private long lastCheckoutTime;
    private long lastReturnTime;

    PooledConnection(NdDbConnection conn) {
        super();

        connection = conn;
        useCount = 0;
        lastCheckoutTime = 0L;
        // Starting the return time at creation gives a never-used connection a defined idle start.
        lastReturnTime = System.currentTimeMillis();
        inUse = false;
    }

    synchronized NdDbConnection checkOut() {
        inUse = true;
        lastCheckoutTime = System.currentTimeMillis();
        // Each checkOut adds one and each release subtracts one, so two checkouts and one release
        // leave a count of 1.
        useCount++;

        return connection;
    }

    synchronized void release() {
        useCount--;
        lastReturnTime = System.currentTimeMillis();
        inUse = false;
    }

    synchronized boolean isInUse() {
        return inUse;
    }

    long getLastReturnTime() {
        return lastReturnTime;
    }

    long getLastCheckoutTime() {
        return lastCheckoutTime;
    }

    /** Get the number of check-outs not yet released */
    synchronized int getUseCount() {
        return useCount;
    }
} /* end PooledConnection */
