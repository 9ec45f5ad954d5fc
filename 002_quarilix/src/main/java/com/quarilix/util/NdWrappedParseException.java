/*
 * Pairs a ParseException, with its message and error offset, with a source throwable held in a
 * private NdWrappedExceptionSupport. There is a single constructor, so every instance supplies all
 * three values. The overrides share the delegation pattern of the other wrapped exceptions. The
 * message comes from the helper, and printing uses the helper only when the source is non-null.
 */
package com.quarilix.util;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.text.ParseException;

/**
 * <p>A ParseException that wraps a source throwable.</p>
 *
 * @see ParseException
 * @see NdWrappedExceptionSupport
 */
@SuppressWarnings("serial")
public class NdWrappedParseException extends ParseException
implements NdWrappedThrowable {


    /**
     * <p>Delegates to the super class constructor and wraps the source throwable.</p>
     * 
     * @param s
     * @param errorOffset
     * @param sourceThrowable
     */
    public NdWrappedParseException(String s, int errorOffset, final Throwable sourceThrowable) {
        // construction
        super(s, errorOffset);
        // The error offset was already handed to ParseException, where getErrorOffset returns it;
        // only the source throwable goes to the helper.
        support = new NdWrappedExceptionSupport(sourceThrowable);
    }

    @Override
    public String getMessage() {
        // The superclass message is the s argument given at construction, passed along with this
        // exception.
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
