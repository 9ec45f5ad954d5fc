/*
 * Adds a wrapped source throwable to the checked IntrospectionException. Each constructor builds a
 * private NdWrappedExceptionSupport from the cause; the other members delegate to it. getMessage
 * passes the superclass message, which may be null, to the helper together with this exception.
 * The stack printing uses the helper only while a source throwable is set. Otherwise, and in
 * printOuterStackTrace, it uses the inherited printing.
 */
package com.quarilix.util;

import java.beans.IntrospectionException;
import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * <p>An IntrospectionException that wraps a source throwable.</p>
 *
 * @see IntrospectionException
 * @see NdWrappedExceptionSupport
 */
@SuppressWarnings("serial")
public class NdWrappedIntrospectionException extends IntrospectionException 
implements NdWrappedThrowable {
    
    
    protected NdWrappedIntrospectionException() {
        this((Throwable)null);
    }
    
    protected NdWrappedIntrospectionException(String message) {
        this(message, null);
    }

    /**
     * IntrospectionException has only a message constructor, so this path passes null and
     * super.getMessage() later returns null to the helper.
     */
    public NdWrappedIntrospectionException(Throwable cause) {
        // call the super constructor
        super(null);
        
        support = new NdWrappedExceptionSupport(cause);
    }

    public NdWrappedIntrospectionException(String message, Throwable cause) {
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
    
	/**
	 * Bypasses the helper even when a source exists, printing through the inherited method to
	 * System.err.
	 */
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
