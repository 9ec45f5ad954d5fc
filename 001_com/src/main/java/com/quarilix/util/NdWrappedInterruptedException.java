/*
 * An InterruptedException that carries an optional source throwable in an
 * NdWrappedExceptionSupport helper, created in every constructor. Its message and its full trace
 * output are produced by that helper when a source is set. The printOuterStackTrace overloads
 * always fall back to the JDK trace of this exception alone.
 */
package com.quarilix.util;

import java.io.PrintStream;
import java.io.PrintWriter;

public class NdWrappedInterruptedException extends InterruptedException
    implements NdWrappedThrowable
{
    public NdWrappedInterruptedException(Throwable src)
    {
        m_support = new NdWrappedExceptionSupport(src);
    }

    public NdWrappedInterruptedException(String s, Throwable src)
    {
        super(s);
        m_support = new NdWrappedExceptionSupport(src);
    }

    /**
     * The helper is passed this exception and the superclass message. Trace headers and toString
     * reach this override through getMessage.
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

    /**
     * This holds this exception's monitor while it forwards the stop throwable to the helper.
     */
    public synchronized void setStopThrowable(Throwable throwable)
    {
        m_support.setStopThrowable( throwable );
    }

    /**
     * The cast is required, because null alone would match both this class's Throwable and String
     * constructors.
     */
    protected NdWrappedInterruptedException()
    {
        this((Throwable)null);
    }

    protected NdWrappedInterruptedException(String s)
    {
        this(s, (Throwable)null);
    }

    private NdWrappedExceptionSupport m_support;
}
