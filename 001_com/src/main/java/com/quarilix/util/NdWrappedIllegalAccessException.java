/*
 * IllegalAccessException that wraps a source throwable and delegates getMessage and chained
 * printing to an NdWrappedExceptionSupport, so its message and traces include the source chain;
 * printOuterStackTrace prints only its own frames.
 */
package com.quarilix.util;

public class NdWrappedIllegalAccessException extends
			java.lang.IllegalAccessException implements NdWrappedThrowable {

	private NdWrappedExceptionSupport support;

	protected NdWrappedIllegalAccessException() {
		this((java.lang.Throwable)null);
	}

	protected NdWrappedIllegalAccessException(java.lang.String msg) {
		this(msg, null);
	}

	/**
	 * The superclass gets no message, so getMessage relies on the source chain for its text.
	 */
	public NdWrappedIllegalAccessException(
			java.lang.Throwable sourceThrowable) {

		support = new NdWrappedExceptionSupport(sourceThrowable);
	}

	public NdWrappedIllegalAccessException(
			java.lang.String msg, java.lang.Throwable sourceThrowable) {

		super(msg);
		support = new NdWrappedExceptionSupport(sourceThrowable);
	}

	public java.lang.String getMessage() {
		// The support returns null while this exception is the stop throwable, which keeps an
		// enclosing chain from repeating it.
		return support.getMessage(this, super.getMessage());
	}

	public void printStackTrace() {
		// Without a source, the plain superclass trace is printed, which also keeps the support's
		// printStackTrace, whose deepest source would be this exception, from calling back here.
		if (getSourceThrowable() != null) {
			NdWrappedExceptionSupport.printStackTrace(this);
		} else {
			super.printStackTrace();
		}
	}

	public void printStackTrace(
				java.io.PrintStream printStream) {
					
		if (getSourceThrowable() != null) {
			NdWrappedExceptionSupport.printStackTrace(
					this, printStream);
		} else {
			super.printStackTrace(printStream);
		}
	}

	public void printStackTrace(
				java.io.PrintWriter printWriter) {
					
		if (getSourceThrowable() != null) {
			NdWrappedExceptionSupport.printStackTrace(
					this, printWriter);
		} else {
			super.printStackTrace(printWriter);
		}
	}

	public void printOuterStackTrace() {
		super.printStackTrace(System.err);
	}

	public void printOuterStackTrace(
				java.io.PrintStream printStream) {
					
		super.printStackTrace(printStream);
	}

	public void printOuterStackTrace(
				java.io.PrintWriter printWriter) {
					
		super.printStackTrace(printWriter);
	}

	/**
	 * The source is fixed at construction; nothing in this class changes it.
	 */
	public java.lang.Throwable getSourceThrowable() {
		return support.getSourceThrowable();
	}

	public synchronized void setStopThrowable(
					java.lang.Throwable stopThrowable) {

		support.setStopThrowable(stopThrowable);
	}
}
