/*
 * A ParseException that records a message and an error offset, and holds an optional source
 * throwable in an NdWrappedExceptionSupport helper. getMessage and the printStackTrace overloads
 * use the helper when a source is present. The printOuterStackTrace overloads always print this
 * exception's own trace with the standard Throwable code.
 */
package com.quarilix.util;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.text.ParseException;

public class NdWrappedParseException extends ParseException
    implements NdWrappedThrowable
{

    /**
     * The int is ParseException's error offset, which stays readable through getErrorOffset.
     */
    public NdWrappedParseException(String s, int i, Throwable src)
    {
        super(s, i);
        m_support = new NdWrappedExceptionSupport(src);
    }

    /**
     * The helper builds the reported text from this exception and the superclass message. The
     * trace header calls getMessage, so it shows this text too.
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
     * This ignores the source and prints only this exception's trace to System.err.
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
    
    private NdWrappedExceptionSupport m_support;
}
