/*
 * Creates NdNativeThread wrappers over java.lang.Thread. All four newNativeThread overloads funnel
 * into createThread, which subclasses override, while currentThread wraps the calling thread
 * instead of creating one. Created threads are Thread subclasses that are their own native thread.
 * The current-thread wrapper delegates start, join, setDaemon and interrupt to the Thread it
 * holds. Equality for both kinds passes the objects returned by getNativeThread to
 * NdBaseObject.areIdentical, so the two kinds can compare with each other.
 */
package com.quarilix.system;

import com.quarilix.util.NdBaseObject;

public class NdNativeJavaThreadFactory implements NdNativeThreadFactory {
	public NdNativeJavaThreadFactory() {
	}
	public NdNativeThread newNativeThread(Runnable runnable) {
		return createThread(runnable, null, 0L);
	}
	public NdNativeThread newNativeThread(Runnable runnable, long stackSize) {
		return createThread(runnable, null, stackSize);
	}
	public NdNativeThread newNativeThread(Runnable runnable, String threadName) {
		return createThread(runnable, threadName, 0L);
	}
	public NdNativeThread newNativeThread(Runnable runnable, String threadName, long stackSize) {
		return createThread(runnable, threadName, stackSize);
	}
	/**
	 * Stack size is ignored here, and a null name leaves Thread to choose its own default name.
	 */
	protected NdNativeThread createThread(Runnable runnable, String name, long stackSize) {
		if (name == null)
			return new DefaultNativeThread(runnable);
		else
			return new DefaultNativeThread(runnable, name);
	}
	public NdNativeThread currentThread() {
		// Builds a new wrapper on every call, so results should be compared with equals rather
		// than ==.
		return new CurrentNativeThread(Thread.currentThread());
	}
	private static final class DefaultNativeThread extends Thread implements NdNativeThread {
		public DefaultNativeThread(Runnable runnable) {
			super(runnable);
		}
		public DefaultNativeThread(Runnable runnable, String name) {
			super(runnable, name);
		}
		public boolean equals(Object o) {
			return (o instanceof NdNativeThread) && NdBaseObject.areIdentical(((NdNativeThread)o).getNativeThread(), this);
		}
		public Object getNativeThread() {
			return this;
		}
	}
	private static final class CurrentNativeThread implements NdNativeThread {
		CurrentNativeThread(Thread thread) {
			this.thread = thread;
		}
		/**
		 * Hashes like the wrapped thread, matching equals, which also compares the wrapped thread.
		 */
		public int hashCode() {
			return thread.hashCode();
		}
		public boolean equals(Object o) {
			return (o instanceof NdNativeThread) && NdBaseObject.areIdentical(((NdNativeThread)o).getNativeThread(), thread);
		}
		public void start() {
			thread.start();
		}
		public void join() throws InterruptedException {
			thread.join();
		}
		public void setDaemon(boolean isDaemon) {
			thread.setDaemon(isDaemon);
		}
		public void interrupt() {
			thread.interrupt();
		}
		public Object getNativeThread() {
			return thread;
		}
		private final Thread thread;
	}
}
