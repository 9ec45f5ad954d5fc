/*
 * Lock contract: blocking acquire, timed attempt in milliseconds, and release.
 */
package com.quarilix.system;

public interface NdSync {
	public abstract void acquire() throws InterruptedException;
	public abstract boolean attempt(long msec) throws InterruptedException;
	public abstract void release();
}
