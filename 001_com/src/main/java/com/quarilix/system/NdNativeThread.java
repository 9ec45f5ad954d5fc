/*
 * Abstracts a thread: start, join, daemon flag and interrupt, plus getNativeThread, which exposes
 * the underlying object that equals compares.
 */
package com.quarilix.system;

public interface NdNativeThread {
    int hashCode();

    boolean equals(Object object);

    void join()
        throws InterruptedException;

    void start();

    void setDaemon(boolean daemon);

    void interrupt();

    Object getNativeThread();
}
