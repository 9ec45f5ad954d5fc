/*
 * Factory contract for NdNativeThread, with an optional name and stack size, plus a wrapper for
 * the calling thread.
 */
package com.quarilix.system;

public interface NdNativeThreadFactory {
	public abstract NdNativeThread newNativeThread(Runnable runnable);
	public abstract NdNativeThread newNativeThread(Runnable runnable, long stackSize);
	public abstract NdNativeThread newNativeThread(Runnable runnable, String threadName);
	public abstract NdNativeThread newNativeThread(Runnable runnable, String threadName, long stackSize);
	public abstract NdNativeThread currentThread();
}
