/*
 * Callback given a RuntimeException together with the Runnable it relates to.
 */
package com.quarilix.system;

public interface NdRuntimeExceptionHandler {
	public abstract void handleRuntimeException(RuntimeException rex, Runnable runnable);
}
