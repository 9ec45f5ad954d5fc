/*
 * An IllegalArgumentException that can carry a source throwable, held by an
 * NdWrappedExceptionSupport helper that every constructor creates. getMessage and the
 * printStackTrace overloads delegate to that helper when a source is present. The
 * printOuterStackTrace overloads always print only this exception's own trace through the standard
 * Throwable code.
 */
package com.quarilix.util;

import java.io.PrintStream;
import java.io.PrintWriter;

public class NdWrappedIllegalArgumentException extends IllegalArgumentException 
    implements NdWrappedThrowable
{
    public NdWrappedIllegalArgumentException(Throwable src)
    {
        m_support = new NdWrappedExceptionSupport(src);
    }

    public NdWrappedIllegalArgumentException(String s, Throwable src)
    {
        super(s);
        m_support = new NdWrappedExceptionSupport(src);
    }

    /**
     * The helper receives both this exception and the plain superclass message and builds the
     * reported text from them. Throwable's toString and trace header call getMessage, so they also
     * go through this override.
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
     * This skips the source check, but the header line of the trace still comes from the
     * overridden getMessage.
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
     * The cast selects the Throwable constructor, because a bare null would be ambiguous with the
     * String constructor.
     */
    protected NdWrappedIllegalArgumentException()
    {
        this((Throwable)null);
    }

    protected NdWrappedIllegalArgumentException(String s)
    {
        this(s, (Throwable)null);
    }

    private NdWrappedExceptionSupport m_support;
}
