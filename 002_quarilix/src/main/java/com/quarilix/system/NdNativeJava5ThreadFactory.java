/*
 * Extends the plain thread factory so that a positive stack size is honoured. Such requests get a
 * thread built with the Thread constructor that takes a stack size. Zero or negative sizes fall
 * back to the parent's createThread, which ignores the size.
 */
package com.quarilix.system;

import com.quarilix.util.NdBaseObject;

public final class NdNativeJava5ThreadFactory extends NdNativeJavaThreadFactory {
	@Override
	protected NdNativeThread createThread(Runnable runnable, String name, long stackSize) {
		if (stackSize > 0L)
			return new StackSizeNativeThread(runnable, name, stackSize);
		else
			return super.createThread(runnable, name, stackSize);
	}
	private static final class StackSizeNativeThread extends Thread implements NdNativeThread {
		public StackSizeNativeThread(Runnable runnable, String name, long stackSize) {
			// Each such thread gets its own new ThreadGroup, and a null name is replaced by a
			// fixed default label.
			super(new ThreadGroup("StackSizeThread"), runnable, (name != null) ? name : "StackSizeThread", stackSize);
		}
		public boolean equals(Object o) {
			return (o instanceof NdNativeThread) && NdBaseObject.areIdentical(((NdNativeThread)o).getNativeThread(), this);
		}
		public Object getNativeThread() {
			return this;
		}
	}
}
