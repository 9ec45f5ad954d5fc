/*
 * An IllegalStateException that holds an optional source throwable in an NdWrappedExceptionSupport
 * helper, which each constructor creates. Message text and full stack traces are delegated to that
 * helper whenever a source exists, and otherwise fall back to the JDK behaviour. The
 * printOuterStackTrace overloads print this exception alone.
 */
package com.quarilix.util;

import java.io.PrintStream;
import java.io.PrintWriter;

public class NdWrappedIllegalStateException extends IllegalStateException
    implements NdWrappedThrowable
{
    public NdWrappedIllegalStateException(Throwable src)
    {
        m_support = new NdWrappedExceptionSupport(src);
    }

    public NdWrappedIllegalStateException(String s, Throwable src)
    {
        super(s);
        m_support = new NdWrappedExceptionSupport(src);
    }

    /**
     * The helper gets this exception and the superclass message and combines them. The standard
     * trace header reads getMessage, so it sees this result too.
     */
    public String getMessage()
    {
        return m_support.getMessage(this, super.getMessage());
    }

    public void printStackTrace()
    {
        if(getSourceThrowable() != null)
            NdWrappedExceptionSupport.printStackTrace(this);
        else
            super.printStackTrace();
    }

    public void printStackTrace(PrintStream printstream)
    {
        if(getSourceThrowable() != null)
            NdWrappedExceptionSupport.printStackTrace(this, printstream);
        else
            super.printStackTrace(printstream);
    }

    public void printStackTrace(PrintWriter printwriter)
    {
        if(getSourceThrowable() != null)
            NdWrappedExceptionSupport.printStackTrace(this, printwriter);
        else
            super.printStackTrace(printwriter);
    }

    /**
     * This always uses Throwable's own printing, whatever the source, and writes to System.err.
     */
    public void printOuterStackTrace()
    {
        super.printStackTrace(System.err);
    }

    public void printOuterStackTrace(PrintStream printstream)
    {
        super.printStackTrace(printstream);
    }

    public void printOuterStackTrace(PrintWriter printwriter)
    {
        super.printStackTrace(printwriter);
    }

    public Throwable getSourceThrowable()
    {
        return m_support.getSourceThrowable();
    }

    public synchronized void setStopThrowable(Throwable throwable)
    {
        m_support.setStopThrowable( throwable );
    }

    /**
     * Without the cast, null would match both the Throwable and the String constructor, and the
     * call would not compile.
     */
    protected NdWrappedIllegalStateException()
    {
        this((Throwable)null);
    }

    protected NdWrappedIllegalStateException(String s)
    {
        this(s, (Throwable)null);
    }

    private NdWrappedExceptionSupport m_support;
}
