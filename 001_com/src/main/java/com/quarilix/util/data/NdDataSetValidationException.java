package com.quarilix.util.data;

import com.quarilix.util.NdWrappedException;

/**
 * Class is instantiated by a data set when it is incomplete or of an
 * invalid format according to the 'validateDataSet()' method.
 */
public class NdDataSetValidationException extends NdWrappedException {

	/**
	 * No constructor takes neither a message nor a cause, so every instance carries one of them.
	 */
	public NdDataSetValidationException(Throwable throwable) {
		super(throwable);
	}
	
	public NdDataSetValidationException(String message) {
		super(message);
	}

	public NdDataSetValidationException(String message, Throwable throwable) {
		super(message, throwable);
	}
}
