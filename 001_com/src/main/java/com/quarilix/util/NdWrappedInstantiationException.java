/*
 * An InstantiationException that can wrap a source throwable through an NdWrappedExceptionSupport
 * helper, which every constructor builds. getMessage goes through the helper. The three
 * printStackTrace overloads hand off to the helper's static printers only when a source is set.
 * The printOuterStackTrace variants print just this exception's frames.
 */
package com.quarilix.util;

import java.io.PrintStream;
import java.io.PrintWriter;

public class NdWrappedInstantiationException extends InstantiationException
    implements NdWrappedThrowable
{

    public NdWrappedInstantiationException(Throwable src)
    {
        m_support = new NdWrappedExceptionSupport(src);
    }

    public NdWrappedInstantiationException(String s, Throwable src)
    {
        super(s);
        m_support = new NdWrappedExceptionSupport(src);
    }

    /**
     * The result comes from the helper, which is given this exception and the plain message. Trace
     * headers and toString pick it up, because they call getMessage.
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
     * This skips the source check and the helper's printers, and prints the standard trace to
     * System.err.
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
     * The cast picks the Throwable constructor over the String one, since an uncast null would be
     * ambiguous.
     */
    protected NdWrappedInstantiationException()
    {
        this((Throwable)null);
    }

    protected NdWrappedInstantiationException(String s)
    {
        this(s, (Throwable)null);
    }

    private NdWrappedExceptionSupport m_support;
}
