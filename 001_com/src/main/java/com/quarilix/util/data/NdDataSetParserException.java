/*
 * Signals parse failures for NdDataSetParser implementations. Each constructor takes an optional
 * message and an optional cause, which may be an NdNonJavaException or any Throwable, and only
 * passes them on to the matching NdWrappedException constructor.
 */
package com.quarilix.util.data;

import com.quarilix.util.NdNonJavaException;
import com.quarilix.util.NdWrappedException;

/**
 * Signals a parsing exception for a <b>NdDataSetParser</b>.
 */
public class NdDataSetParserException extends NdWrappedException {
	
	public NdDataSetParserException() {
		super();
	}
	
	public NdDataSetParserException(String message) {
		super(message);
	}
	
	public NdDataSetParserException(NdNonJavaException exception) {
		super(exception);
	}

	public NdDataSetParserException(String message, NdNonJavaException exception) {
		super(message, exception);
	}
	
	public NdDataSetParserException(Throwable throwable) {
		super(throwable);
	}
	
	public NdDataSetParserException(String message, Throwable throwable) {
		super(message, throwable);
	}
}
