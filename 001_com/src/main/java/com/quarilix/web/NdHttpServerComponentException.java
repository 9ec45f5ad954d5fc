/*
 * Reports a failure of a server component's GET or POST handling as a message, a cause, or both.
 */
package com.quarilix.web;

import com.quarilix.util.NdWrappedException;

public class NdHttpServerComponentException extends NdWrappedException {

	public NdHttpServerComponentException(String message) {
		super(message);
	}

	public NdHttpServerComponentException(Throwable t) {
		super(t);
	}

	public NdHttpServerComponentException(String message, Throwable t) {
		super(message, t);
	}
}
