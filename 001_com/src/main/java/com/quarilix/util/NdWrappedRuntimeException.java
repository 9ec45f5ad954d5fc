/*
 * A RuntimeException that wraps an optional source throwable through an NdWrappedExceptionSupport
 * helper, which each constructor creates. Two protected constructors accept an NdNonJavaException
 * and convert it with toThrowable before delegating. The message and the full trace come from the
 * helper when a source is set, and the printOuterStackTrace overloads print this exception alone.
 */
package com.quarilix.util;

import java.io.PrintStream;
import java.io.PrintWriter;

public class NdWrappedRuntimeException extends RuntimeException
    implements NdWrappedThrowable
{

    public NdWrappedRuntimeException(Throwable throwable)
    {
        super();
        m_support = new NdWrappedExceptionSupport(throwable);
    }

    public NdWrappedRuntimeException(String message, Throwable throwable)
    {
        super(message);
        m_support = new NdWrappedExceptionSupport(throwable);
    }

    protected NdWrappedRuntimeException(NdNonJavaException srcException)
    {
        // A null NdNonJavaException becomes a null Throwable, so toThrowable is called only on a
        // non-null argument.
        this(srcException != null ? srcException.toThrowable() 
                                  : (Throwable)null);
    }

    protected NdWrappedRuntimeException(String message, 
                                        NdNonJavaException srcException)
    {
        this(message, srcException != null ? srcException.toThrowable() 
                                           : (Throwable)null);
    }

    /**
     * The helper is handed this exception and the plain message. The standard trace header and
     * toString reach it through getMessage.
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
     * This skips the source check, and the header line still comes from the overridden getMessage.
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

    /**
     * This holds this exception's monitor while the stop throwable is forwarded to the helper.
     */
    public synchronized void setStopThrowable( Throwable throwable )
    {
        m_support.setStopThrowable( throwable );
    }

    /**
     * Three one-argument constructors exist, so the cast is needed to pick the Throwable one for a
     * null source.
     */
    protected NdWrappedRuntimeException()
    {
        this((Throwable)null);
    }

    protected NdWrappedRuntimeException(String s)
    {
        this(s, (Throwable)null);
    }

    private NdWrappedExceptionSupport m_support;

}
