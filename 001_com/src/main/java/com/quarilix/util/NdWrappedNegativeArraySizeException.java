/*
 * A NegativeArraySizeException that stores an optional source throwable in an
 * NdWrappedExceptionSupport helper, made in each constructor. The helper supplies the message
 * text. The helper also prints the full trace whenever a source is set, and the JDK trace is used
 * otherwise. The printOuterStackTrace overloads print just this exception.
 */
package com.quarilix.util;

import java.io.PrintStream;
import java.io.PrintWriter;

public class NdWrappedNegativeArraySizeException extends NegativeArraySizeException
    implements NdWrappedThrowable
{

    public NdWrappedNegativeArraySizeException(Throwable src)
    {
        m_support = new NdWrappedExceptionSupport(src);
    }

    public NdWrappedNegativeArraySizeException(String s, Throwable src)
    {
        super(s);
        m_support = new NdWrappedExceptionSupport(src);
    }

    /**
     * The helper receives this exception and the plain message and returns the text to report.
     * toString and trace headers reach it through getMessage.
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
     * This always uses the standard Throwable printer on System.err, with no source check.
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

    public synchronized void setStopThrowable( Throwable throwable )
    {
        m_support.setStopThrowable( throwable );
    }

    /**
     * The cast is needed to choose the Throwable constructor, since a bare null would be ambiguous
     * against the String constructor.
     */
    protected NdWrappedNegativeArraySizeException()
    {
        this((Throwable)null);
    }

    protected NdWrappedNegativeArraySizeException(String s)
    {
        this(s, (Throwable)null);
    }

    private NdWrappedExceptionSupport m_support;
}
