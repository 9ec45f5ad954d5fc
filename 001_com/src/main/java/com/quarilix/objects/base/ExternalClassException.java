package com.quarilix.objects.base;

import com.quarilix.util.NdWrappedException;

/**
 * <p>
 * The base class for exceptions which occur within the support for external
 * classes.
 * </p>
 */
public class ExternalClassException extends NdWrappedException {
	/**
	 * Creates a new instance of this class.
	 *
	 * @param causedBy
	 *            the exception that was the cause for this instance to be
	 *            thrown
	 */
	public ExternalClassException(final Throwable causedBy) {
		super(causedBy);
	}

	/**
	 * Auxiliary constructor.
	 *
	 * @param message
	 *            the detail message
	 */
	public ExternalClassException(String message) {
		// The explicit null cause only picks the (String, Throwable) constructor; the exception
		// has no cause.
		super(message, (Throwable) null);
	}

	protected ExternalClassException(String message, Throwable causedBy) {
		super(message, causedBy);
	}
}
