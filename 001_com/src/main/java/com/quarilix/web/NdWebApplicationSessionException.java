/*
 * Wraps the cause of a failure to create a web application session.
 */
package com.quarilix.web;

import com.quarilix.util.NdWrappedException;

public class NdWebApplicationSessionException extends NdWrappedException {

	public NdWebApplicationSessionException(Throwable t) {
		super(t);
	}
}
