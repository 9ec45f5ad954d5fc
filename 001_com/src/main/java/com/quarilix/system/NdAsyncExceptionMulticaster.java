/*
 * Delivers exception events on a daemon thread of its own. onException only queues the event with
 * postRequest, and the inherited request loop later calls processRequest on the handler thread.
 * processRequest hands the event to the current composite listener, or to a default listener when
 * none is registered. Adding and removing listeners is synchronized, while delivery reads the
 * listener field once without the lock.
 */
package com.quarilix.system;

import com.quarilix.util.NdWrappedRuntimeException;

public class NdAsyncExceptionMulticaster extends NdAsyncRequestHandlerThread implements NdExceptionListener {

	private NdExceptionListener listener;

	private NdDefaultExceptionListener defaultListener;

	private static long threadCounter = 0;

	public NdAsyncExceptionMulticaster() {
		super(Thread.currentThread().getThreadGroup(), NdStrings.get("ExceptionMulticasterThread") + threadCounter++); //$NON-NLS-1$
		setDaemon(true);

		// TODO: Is this needed?
		defaultListener = new NdDefaultExceptionListener();
	}

	public void processRequest(Object request) {
		NdExceptionEvent exceptionEvent = (NdExceptionEvent) request;
		notifyListener(exceptionEvent);
	}

	public void onException(NdExceptionEvent exceptionEvent) {
		try {
			postRequest(exceptionEvent);
		} catch (InterruptedException e) {
			// An interrupt while queuing reaches the caller as an unchecked wrapper, because
			// onException declares no checked exceptions.
			throw new NdWrappedRuntimeException(e);
		}
	}

	public synchronized void addNdExceptionListener(NdExceptionListener listener) {
		this.listener = CompositeExceptionListener.combine(this.listener, listener);
	}

	public synchronized void removeNdExceptionListener(NdExceptionListener listener) {
		this.listener = CompositeExceptionListener.remove(this.listener, listener);
	}

	protected void defaultNotifyException(NdExceptionEvent event) {
		defaultListener.onException(event);
	}

	private void notifyListener(NdExceptionEvent event) {
		NdExceptionListener multiCaster = this.listener;
		if (multiCaster != null) {
			multiCaster.onException(event);
		} else {
			defaultNotifyException(event);
		}
	}

}
