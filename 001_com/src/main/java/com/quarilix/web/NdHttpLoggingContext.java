/*
 * Logging contract for writing a message, with or without a Throwable.
 */
package com.quarilix.web;

public interface NdHttpLoggingContext {
	public void log(String msg);
	public void log(String msg, Throwable t);
}
