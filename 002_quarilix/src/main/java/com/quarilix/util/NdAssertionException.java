package com.quarilix.util;

/**
 * This exception is thrown to report assertion failure and internal errors.
 * More than just a runtime exception, the user should never trap this 
 * exception.
 */
public class NdAssertionException extends RuntimeException {

/**
 * Construct a new assertion exception.
 *
 * @param s the supplied information about this exception.
 */
public NdAssertionException (String s) {
	// The message is passed through unchanged to RuntimeException.
	super (s);
}
}
