/*
 * Offers the same listener management as the threaded multicaster but has no thread of its own.
 * onException delivers each event at once, on the calling thread, to the composite listener, or to
 * a default listener when none is registered.
 */
package com.quarilix.system;

public class NdAsyncNonThreadedExceptionMulticaster implements NdExceptionListener, NdNonThreaded {

	private NdExceptionListener listener;

	private NdDefaultExceptionListener defaultListener;

	private static long instanceCounter = 0;

	public NdAsyncNonThreadedExceptionMulticaster() {

		// TODO: Is this needed?
		defaultListener = new NdDefaultExceptionListener();
	}

	public void onException(NdExceptionEvent exceptionEvent) {
		notifyListener(exceptionEvent);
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
		// The field is read once, so a concurrent add or remove cannot change it between the null
		// check and the call.
		NdExceptionListener multiCaster = this.listener;
		if (multiCaster != null) {
			multiCaster.onException(event);
		} else {
			defaultNotifyException(event);
		}
	}

}
