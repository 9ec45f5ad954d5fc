/*
 * Wraps a source throwable in a NoClassDefFoundError, an Error, so it propagates without a throws
 * clause and is still caught as that error type. Every construction path ends by storing the cause
 * in a private NdWrappedExceptionSupport. All message and printing overrides read it from there.
 * Printing uses the helper when the source is non-null and the inherited code otherwise;
 * printOuterStackTrace always uses the inherited code.
 */
package com.quarilix.util;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * <p>A NoClassDefFoundError that wraps a source throwable.</p>
 *
 * @see NoClassDefFoundError
 * @see NdWrappedExceptionSupport
 */
@SuppressWarnings("serial")
public class NdWrappedNoClassDefFoundError extends NoClassDefFoundError 
implements NdWrappedThrowable {
    
    
    protected NdWrappedNoClassDefFoundError() {
        // The Throwable cast resolves the otherwise ambiguous null between the String and
        // Throwable constructors.
        this((Throwable)null);
    }
    
    protected NdWrappedNoClassDefFoundError(String message) {
        this(message, null);
    }

    public NdWrappedNoClassDefFoundError(Throwable cause) {
        // call the super constructor
        super();
        
        // super() leaves the error's own message null, so getMessage gives the helper null as the
        // superclass text.
        support = new NdWrappedExceptionSupport(cause);
    }

    public NdWrappedNoClassDefFoundError(String message, Throwable cause) {
        // call the super constructor
        super(message);
        
        support = new NdWrappedExceptionSupport(cause);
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
