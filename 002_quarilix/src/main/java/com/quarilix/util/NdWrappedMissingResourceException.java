/*
 * Makes a MissingResourceException that also carries a source throwable. It keeps the class name
 * and key that the superclass exposes through getClassName and getKey. The cause goes into a
 * private NdWrappedExceptionSupport created by each constructor. getMessage and the
 * printStackTrace overrides route through it, falling back to inherited printing when the source
 * is null. The two protected constructors reach the public ones with a null cause.
 */
package com.quarilix.util;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.MissingResourceException;

/**
 * <p>A MissingResourceException that wraps a source throwable.</p>
 *
 * @see MissingResourceException
 * @see NdWrappedExceptionSupport
 */
@SuppressWarnings("serial")
public class NdWrappedMissingResourceException extends MissingResourceException 
implements NdWrappedThrowable {
    
    
    protected NdWrappedMissingResourceException(String className, String key) {
        // The cast is required: (String, String, String) and (String, String, Throwable) both
        // accept three arguments, and a bare null would match either.
        this(className, key, (Throwable)null);
    }
    
    protected NdWrappedMissingResourceException(String message, String className, String key) {
        this(message, className, key, null);
    }

    /**
     * Passes null as the message, so only className and key reach the superclass; the helper's
     * getMessage then receives a null superclass message.
     */
    public NdWrappedMissingResourceException(String className, String key, Throwable cause) {
        // call the super constructor
        super(null, className, key);
        
        support = new NdWrappedExceptionSupport(cause);
    }

    public NdWrappedMissingResourceException(String message, String className, String key, Throwable cause) {
        // call the super constructor
        super(message, className, key);
        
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
