package com.quarilix.system;

/**
 * Offer waits at most msec and reports whether the object was accepted.
 */
public interface NdSink {
	public abstract void put(Object obj) throws InterruptedException;
	public abstract boolean offer(Object obj, long msec) throws InterruptedException;
}
