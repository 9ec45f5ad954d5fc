/*
 * Contract for a Runnable that is started and later stopped or aborted, optionally draining
 * pending work, with an exception handler and callbacks around each run.
 */
package com.quarilix.system;

public interface NdRunnableStoppable extends Runnable {
	public abstract void start();
	public abstract void stopRunning(boolean drain) throws InterruptedException;
	public abstract void stopRunning() throws InterruptedException;
	public abstract void abortRunning(boolean drain) throws InterruptedException;
	public abstract void abortRunning() throws InterruptedException;
	public abstract void setRuntimeExceptionHandler(NdRuntimeExceptionHandler handler);
	public abstract void notifyBeginRun();
	public abstract void notifyEndRun();
}
