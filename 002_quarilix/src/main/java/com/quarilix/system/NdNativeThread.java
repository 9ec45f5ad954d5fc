/*
 * Thread abstraction whose getNativeThread exposes the underlying object that implementations
 * compare in equals.
 */
package com.quarilix.system;

public interface NdNativeThread {
	public abstract int hashCode();
	public abstract boolean equals(Object o);
	public abstract void join() throws InterruptedException;
	public abstract void start();
	public abstract void setDaemon(boolean flag);
	public abstract void interrupt();
	public abstract Object getNativeThread();
}
