/*
 * Wraps a source throwable in an unchecked RuntimeException, and also accepts an
 * NdNonJavaException as the cause. That cause is first converted with toThrowable. All causes end
 * up in a private NdWrappedExceptionSupport built by the two public constructors. Every other
 * constructor chains to those two. getMessage, printing and the stop throwable delegate to that
 * helper. printStackTrace uses it only when a source exists.
 */
package com.quarilix.util;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * <p>A RuntimeException that wraps a source throwable.</p>
 * 
 * @see RuntimeException
 * @see NdNonJavaException
 * @see NdWrappedExceptionSupport
 */
@SuppressWarnings("serial")
public class NdWrappedRuntimeException extends RuntimeException
    implements NdWrappedThrowable {

    protected NdWrappedRuntimeException() {
        this((Throwable) null);
    }

    protected NdWrappedRuntimeException(String message) {
        // The Throwable cast is essential: two two-argument constructors exist, (String,
        // Throwable) and (String, NdNonJavaException), and a bare null would be ambiguous.
        this(message, (Throwable)null);
    }

    public NdWrappedRuntimeException(Throwable cause) {
        // call the super constructor
        super();

        support = new NdWrappedExceptionSupport(cause);
    }

    public NdWrappedRuntimeException(String message, Throwable cause) {
        // call the super constructor
        super(message);

        support = new NdWrappedExceptionSupport(cause);
    }

    protected NdWrappedRuntimeException(NdNonJavaException cause) {
        // A null NdNonJavaException becomes a null Throwable rather than calling toThrowable on
        // null; the cast also keeps the call on the Throwable constructor.
        this(cause != null ? cause.toThrowable() : (Throwable) null);
    }

    protected NdWrappedRuntimeException(String message, NdNonJavaException cause) {
        // Same conversion as above with a message; for example a null cause yields the
        // message-only wrapper with getSourceThrowable returning null.
        this(message, cause != null ? cause.toThrowable() : (Throwable) null);
    }

    public String getMessage() {
        return support.getMessage(this, super.getMessage());
    }

    public void printStackTrace() {
        if (getSourceThrowable() != null) {
            NdWrappedExceptionSupport.printStackTrace(this);
        } else {
            super.printStackTrace();
        }
    }

    public void printStackTrace(PrintStream s) {
        if (getSourceThrowable() != null) {
            NdWrappedExceptionSupport.printStackTrace(this, s);
        } else {
            super.printStackTrace(s);
        }
    }

    public void printStackTrace(PrintWriter s) {
        if (getSourceThrowable() != null) {
            NdWrappedExceptionSupport.printStackTrace(this, s);
        } else {
            super.printStackTrace(s);
        }
    }

    public void printOuterStackTrace() {
        super.printStackTrace(System.err);
    }

    public void printOuterStackTrace(PrintStream s) {
        super.printStackTrace(s);
    }

    public void printOuterStackTrace(PrintWriter s) {
        super.printStackTrace(s);
    }

    public Throwable getSourceThrowable() {
        return support.getSourceThrowable();
    }

    public synchronized void setStopThrowable(Throwable nonJavaException) {
        support.setStopThrowable(nonJavaException);
    }

    // object properties

    private NdWrappedExceptionSupport support;
}
