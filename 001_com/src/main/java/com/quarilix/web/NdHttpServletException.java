/*
 * Wraps the cause of a failed forward or include.
 */
package com.quarilix.web;

import com.quarilix.util.NdWrappedException;

public class NdHttpServletException extends NdWrappedException {

	public NdHttpServletException(Throwable t) {
		super(t);
	}
}
