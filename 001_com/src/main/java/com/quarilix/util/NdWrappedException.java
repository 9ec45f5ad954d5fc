package com.quarilix.util;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * A checked exception that carries another throwable. All constructors are protected, so it is
 * used only through subclasses.
 */
public class NdWrappedException
                 extends Exception
                 implements NdWrappedThrowable {


    /**
     * Wraps nothing, so the stack trace methods print only this exception.
     */
    protected NdWrappedException() {
        this((Throwable)null);
    }

    /**
     * The message stays null; getMessage builds its text through the support object.
     */
    protected NdWrappedException(Throwable t) {
        exSupport = new NdWrappedExceptionSupport(t);
    }

    protected NdWrappedException(String s) {
        this(s, (Throwable)null);
    }

    protected NdWrappedException(String s, Throwable t) {
        super(s);
        exSupport = new NdWrappedExceptionSupport(t);
    }

    /**
     * A null non-Java exception is passed on as a null wrapped throwable rather than failing.
     */
    protected NdWrappedException(NdNonJavaException nonJavaException) {
        this(nonJavaException != null ? nonJavaException.toThrowable() : (Throwable) null);
    }

    /**
     * Same as above, with a detail message added.
     */
    protected NdWrappedException(String s, NdNonJavaException nonJavaException) {
        this(s, nonJavaException != null ? nonJavaException.toThrowable() : (Throwable) null);
    }

    /** Returns the detail message string, including that of the wrapped throwable */
    public String getMessage() {
        return exSupport.getMessage(this, super.getMessage());
    }

    /**
     * Prints this exception stack trace. If there is a wrapped exception, that is also printed.
     */
    public void printStackTrace() {
        // With a wrapped throwable, the support object prints both traces; otherwise this behaves
        // like a plain exception.
        if (getSourceThrowable() != null)
            NdWrappedExceptionSupport.printStackTrace(this);
        else
            super.printStackTrace();
    }

    public void printStackTrace(PrintStream stream) {
        if (getSourceThrowable() != null)
            NdWrappedExceptionSupport.printStackTrace(this, stream);
        else
            super.printStackTrace(stream);
    }

    public void printStackTrace(PrintWriter writer) {
        if (getSourceThrowable() != null)
            NdWrappedExceptionSupport.printStackTrace(this, writer);
        else
            super.printStackTrace(writer);
    }

    /**
     * Bypasses the wrapped throwable and prints only this exception's own trace.
     */
    public void printOuterStackTrace() {
        super.printStackTrace(System.err);
    }

    /** Prints the stack trace of this exception only, if there is a wrapped exception it is NOT
        recursively printed */
    public void printOuterStackTrace(PrintStream stream) {
        super.printStackTrace(stream);
    }

    /** Prints the stack trace of this exception only, if there is a wrapped exception it is NOT
        recursively printed */
    public void printOuterStackTrace(PrintWriter writer) {
        super.printStackTrace(writer);
    }

    public Throwable getSourceThrowable() {
        return exSupport.getSourceThrowable();
    }

    /**
     * Synchronized so that concurrent callers update the support object one at a time.
     */
    public synchronized void setStopThrowable(Throwable throwable) {
        exSupport.setStopThrowable(throwable);
    }

    /**
     * Always set by a constructor, so it is never null.
     */
    private NdWrappedExceptionSupport exSupport;
}
