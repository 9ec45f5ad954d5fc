/*
 * Reports a container failure, such as a lifecycle error from start or stop, as a message or a
 * wrapped cause.
 */
package com.quarilix.web;

import com.quarilix.util.NdWrappedException;

public class NdWebApplicationContainerException extends NdWrappedException {

	public NdWebApplicationContainerException(String message) {
		super(message);
	}

	public NdWebApplicationContainerException(Throwable t) {
		super(t);
	}
}
