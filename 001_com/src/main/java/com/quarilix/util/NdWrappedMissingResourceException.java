/*
 * A MissingResourceException that keeps its class name and key and also holds an optional source
 * throwable in an NdWrappedExceptionSupport helper, which every constructor creates. getMessage
 * and the printStackTrace overloads delegate to the helper when a source is present. The
 * printOuterStackTrace overloads always print only this exception's own trace through the standard
 * Throwable code.
 */
package com.quarilix.util;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.MissingResourceException;

public class NdWrappedMissingResourceException extends MissingResourceException
    implements NdWrappedThrowable
{
    public NdWrappedMissingResourceException(String className,
                                             String key,
                                             Throwable src)
    {
        // MissingResourceException has only the three-argument constructor. A null message is
        // passed here, so the helper receives a null base message.
        super(null, className, key);
        m_support = new NdWrappedExceptionSupport(src);
    }

    public NdWrappedMissingResourceException(String message,
                                             String className,
                                             String key,
                                             Throwable src)
    {
        super(message, className, key);
        m_support = new NdWrappedExceptionSupport(src);
    }

    /**
     * The helper is given this exception and the superclass message. The class name and key stay
     * available through the inherited getters.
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
     * The source is ignored here, but the header line still calls the overridden getMessage.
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
     * The Throwable cast selects the three-argument constructor that takes a source. An uncast
     * null would also match the (message, className, key) constructor, and the call would be
     * ambiguous.
     */
    protected NdWrappedMissingResourceException( String className, String key)
    {
        this( className, key, (Throwable)null);
    }

    protected NdWrappedMissingResourceException( String message, 
                                                 String className, 
                                                 String key )
    {
        this(message, className, key, (Throwable)null);
    }

    private NdWrappedExceptionSupport m_support;
}
