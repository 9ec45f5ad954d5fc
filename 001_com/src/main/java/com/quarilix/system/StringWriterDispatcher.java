package com.quarilix.system;

import com.quarilix.util.NdWrappedRuntimeException;

/**
 * String writer listener that queues each flushed text and hands it to the registered listeners
 * on its own daemon thread, so the writing thread never runs the listeners.
 */
public class StringWriterDispatcher extends NdAsyncRequestHandlerThread implements NdStringWriterListener {

	private NdStringWriterListener listener;

	private static long threadCounter = 0;

	public StringWriterDispatcher() {
		super(Thread.currentThread().getThreadGroup(), NdStrings.get("StringWriterDispatcherThread") + threadCounter++); //$NON-NLS-1$
		// A daemon thread, so it does not keep the JVM running.
		setDaemon(true);
	}

	public void processRequest(Object request) {
		// The listener is read once, so an add or remove during dispatch does not change which
		// listener gets this event.
		NdStringWriterListener current = this.listener;
		if (current != null) {
			current.onFlush((NdStringWriterEvent) request);
		}
	}

	public void onFlush(NdStringWriterEvent event) {
		try {
			// Queues the event for this thread. An interruption while posting is rethrown wrapped.
			postRequest(event);
		} catch (InterruptedException e) {
			throw new NdWrappedRuntimeException(e);
		}
	}

	public synchronized void addListener(NdStringWriterListener listener) {
		this.listener = CompositeStringWriterListener.combine(this.listener, listener);
	}

	public synchronized void removeListener(NdStringWriterListener listener) {
		this.listener = CompositeStringWriterListener.remove(this.listener, listener);
	}
}
