/*
 * An IntrospectionException wrapping an optional source throwable through an
 * NdWrappedExceptionSupport helper built in each constructor. The message and the full stack trace
 * are produced by the helper when a source exists, and otherwise come from the standard Throwable
 * behaviour. The printOuterStackTrace overloads print only this exception.
 */
package com.quarilix.util;

import java.beans.IntrospectionException;
import java.io.PrintStream;
import java.io.PrintWriter;

public class NdWrappedIntrospectionException extends IntrospectionException
    implements NdWrappedThrowable
{
    public NdWrappedIntrospectionException(Throwable src)
    {
        // IntrospectionException offers only a String constructor, so a null message must be
        // passed explicitly.
        super(null);
        m_support = new NdWrappedExceptionSupport(src);
    }

    public NdWrappedIntrospectionException(String s, Throwable src)
    {
        super(s);
        m_support = new NdWrappedExceptionSupport(src);
    }
    
    /**
     * The helper combines this exception with the superclass message. Throwable's trace header
     * calls getMessage, so it uses this result as well.
     */
    public String getMessage()
    {
        return m_support.getMessage( this, super.getMessage());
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
     * This prints this exception's own trace to System.err without consulting the source.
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
     * The cast routes the call to the Throwable constructor, because an uncast null would clash
     * with the String overload.
     */
    protected NdWrappedIntrospectionException()
    {
        this((Throwable)null);
    }

    protected NdWrappedIntrospectionException(String s)
    {
        this(s, (Throwable)null);
    }

    private NdWrappedExceptionSupport m_support;
}
