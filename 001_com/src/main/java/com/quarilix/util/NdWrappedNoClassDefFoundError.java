/*
 * A NoClassDefFoundError that carries an optional source throwable in an NdWrappedExceptionSupport
 * helper created by every constructor. Its message and full stack trace come from that helper when
 * a source exists, and the standard Error behaviour is used otherwise. The printOuterStackTrace
 * overloads print only this error's frames.
 */
package com.quarilix.util;

import java.io.PrintStream;
import java.io.PrintWriter;

public class NdWrappedNoClassDefFoundError extends NoClassDefFoundError
    implements NdWrappedThrowable
{

    public NdWrappedNoClassDefFoundError(Throwable src)
    {
        m_support = new NdWrappedExceptionSupport(src);
    }

    public NdWrappedNoClassDefFoundError(String s, Throwable src)
    {
        super(s);
        m_support = new NdWrappedExceptionSupport(src);
    }

    /**
     * The helper is passed this error and the superclass message. The trace header and toString
     * read this result through getMessage.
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
     * This bypasses the helper's printing and writes this error's own trace to System.err.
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
     * The cast avoids an ambiguous call, because null alone would fit both the Throwable and the
     * String constructor.
     */
    protected NdWrappedNoClassDefFoundError()
    {
        this((Throwable)null);
    }

    protected NdWrappedNoClassDefFoundError(String s)
    {
        this(s, (Throwable)null);
    }
    private NdWrappedExceptionSupport m_support;
}
