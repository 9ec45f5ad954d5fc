/*
 * Base thread that takes requests from an unbounded asynchronous channel and passes each one to
 * the subclass's processRequest. It keeps going until a private stop sentinel arrives or an abort
 * clears keepRunning. stopRunning queues the sentinel behind pending requests so those are handled
 * first, while abortRunning also interrupts the thread. Runtime failures go to a pluggable
 * handler. When the loop ends, the thread marks itself stopped and releases a semaphore that lets
 * waiting stoppers return.
 */
package com.quarilix.system;

import com.quarilix.util.NdWrappedExceptionSupport;
import com.quarilix.util.NdWrappedRuntimeException;

public abstract class NdAsyncRequestHandlerThread extends Thread implements NdRunnableStoppable {

	private boolean keepRunning;

	private boolean stopRequested;

	private boolean stopped;

	private boolean endNotified;

	private NdAsynchronousChannel requestsChannel = NdChannelFactory.newNdAsynchronousChannel();

	private Object stopSentinel = new Object();

	/**
	 * Released when run ends and handed on by each waiter, so callers that stop or abort with wait
	 * can block until the thread has finished.
	 */
	private NdSemaphore stopSemaphore = new NdSemaphore(0);

	private NdRuntimeExceptionHandler runtimeExceptionHandler;

	protected NdAsyncRequestHandlerThread(ThreadGroup group, String name) {
		super(group, name);
		setRuntimeExceptionHandler(new ListenerExceptionHandler());
		setPriority(Thread.NORM_PRIORITY);
		stopRequested = false;
		stopped = false;
		keepRunning = true;
		stopSemaphore = new NdSemaphore(0);
	}

	/**
	 * Returns true when the loop should end. An interrupt while still running is wrapped and
	 * passed to the handler, and because the flag is set before the throw, the loop still ends if
	 * the handler returns normally.
	 */
	private boolean processNextRequest() {
		boolean receivedStopSentinel = false;
		try {
			Object request = null;

			try {
				request = getRequest();
			} catch (InterruptedException e) {
				if (keepRunning) {
					receivedStopSentinel = true;
					throw new NdWrappedRuntimeException(e);
				} else {
					receivedStopSentinel = true;
					return receivedStopSentinel;
				}
			} // end try

			if (request == stopSentinel) {
				receivedStopSentinel = true;
			} else {
				try {
					processRequest(request);
				} catch (RuntimeException e) {
					// While running, failures are passed on to the handler. After an abort, an
					// exception whose root cause is an interrupt counts as the stop signal rather
					// than as an error.
					if (keepRunning) {
						throw e;
					} else {
						Throwable sourceThrowable = NdWrappedExceptionSupport.getOriginalSourceThrowable(e);
						if (sourceThrowable instanceof InterruptedException) {
							receivedStopSentinel = true;
						} else {
							throw e;
						}
					}
				} // end try
			} // end if
		} catch (RuntimeException e) {
			if (runtimeExceptionHandler != null) {
				try {
					runtimeExceptionHandler.handleRuntimeException(e, this);
				} catch (RuntimeException handlerException) {
					if (keepRunning)
						throw handlerException;
					else {
						Throwable sourceThrowable = NdWrappedExceptionSupport.getOriginalSourceThrowable(handlerException);
						if (sourceThrowable instanceof InterruptedException) { 
							receivedStopSentinel = true;
						} else {
							throw handlerException;
						}
					}
				} // end try
			} else {
				throw e;
			} // end if
		} // end try
		return receivedStopSentinel;
	}

	public void run() {
		notifyBeginRun();
		boolean receivedStopSentinel = false;
		try {
			while (keepRunning && !receivedStopSentinel) {
				receivedStopSentinel = processNextRequest();
			} // end while
		} finally {
			try {
				// This check stops notifyEndRun from running twice when stopRunning, called on
				// this thread, has already drained the queue and ended the run.
				if (!endNotified) {
					notifyEndRun();
				}
			} finally {
				endNotified = true;
				stopped = true;
				// The semaphore starts at zero, so this permit is what lets a waiting stop or
				// abort return.
				stopSemaphore.release();
			} // end try
		} // end try
	}

	protected NdAsynchronousChannel getRequestsChannel() {
		return requestsChannel;
	}

	protected Object getRequest() throws InterruptedException {
		return requestsChannel.take();
	}

	public abstract void processRequest(Object request);

	public void notifyBeginRun() {
	}

	public void notifyEndRun() {
	}

	public void postRequest(Object request) throws InterruptedException {
		requestsChannel.put(request);
	}

	public boolean postRequestIfRunning(Object request) throws InterruptedException {
		boolean flag = false;
		// The flags are checked and the request queued under the same monitor that stop and abort
		// use to set stopRequested. So a request either gets in ahead of the sentinel or is
		// refused.
		synchronized (this) {
			// Note: stopped will be true too if aborted.
			if (!stopRequested && !stopped) {
				requestsChannel.put(request);
				flag = true;
			}
		}

		return flag;
	}

	public boolean isStopOrAbortRequested() {
		return stopRequested;
	}

	public boolean isStoppedOrAborted() {
		return stopped;
	}

	private void runRemainingAndEnd() {
		try {
			boolean receivedStopSentinel = false;
			while (keepRunning && !receivedStopSentinel) {
				receivedStopSentinel = processNextRequest();
			} // end while
		} finally {
			try {
				notifyEndRun();
			} finally {
				endNotified = true;
			} // end try
		} // end try
	}

	public void stopRunning(boolean wait) throws InterruptedException {
		synchronized (this) {
			if (stopped)
				return;

			stopRequested = true;
		}
		requestsChannel.put(stopSentinel);
		if (wait) {
			// Waiting on its own semaphore from inside run would block forever, so this thread
			// drains the queue up to the sentinel itself and then clears keepRunning so the outer
			// loop exits.
			if (Thread.currentThread().equals(this)) {
				runRemainingAndEnd();
				keepRunning = false;
			} else {
				stopSemaphore.acquire();
				// Passes the permit on so every other waiter also returns.
				stopSemaphore.release();
			}
		}
	}

	public void stopRunning() throws InterruptedException {
		stopRunning(false);
	}

	public void abortRunning(boolean wait) throws InterruptedException {
		synchronized (this) {
			if (stopped)
				return;

			stopRequested = true;
			keepRunning = false;
		}
		// A self-abort throws an interrupt. If that leaves processRequest wrapped, the loop treats
		// its interrupt root as the stop signal, because keepRunning is already false.
		if (Thread.currentThread().equals(this)) {
			throw new InterruptedException();
		} // end if
		requestsChannel.put(stopSentinel);
		interrupt();
		if (wait) {
			stopSemaphore.acquire();
			// Passes the permit on so every other waiter also returns.
			stopSemaphore.release();
		}
	}

	public void abortRunning() throws InterruptedException {
		abortRunning(false);
	}

	public void setRuntimeExceptionHandler(NdRuntimeExceptionHandler handler) {
		this.runtimeExceptionHandler = handler;
	}

}
