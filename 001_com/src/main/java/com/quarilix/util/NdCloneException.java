package com.quarilix.util;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Exception thrown when an exception occurs in the Cloneable interface.
 */
public class NdCloneException
    extends CloneNotSupportedException
    implements NdWrappedThrowable
{
    /**
     * Constructs a new CloneException instance without detailed message info.
     */
    protected NdCloneException()
    {
        // The cast picks the Throwable constructor; a bare null would be ambiguous with the String
        // constructor.
        this( (Throwable) null );
    }

    /**
     * Constructs a new CloneException instance with detailed message info.
     */
    protected NdCloneException( String s )
    {
        this( s, (Throwable)null );
    }

    /**
     * Constructs a new instance with the specified throwable.
     */
    public NdCloneException( Throwable throwable )
    {
        // This constructor calls no super constructor with a message, so the message comes only
        // from the wrapped support.
        wrappedSupport = new NdWrappedExceptionSupport( throwable );
    }

    /**
     * Constructs a new instance with detailed message info and 
     * with the specified throwable.
     */
    public NdCloneException( String s, Throwable throwable )
    {
        super( s );
        wrappedSupport = new NdWrappedExceptionSupport( throwable );
    }

    /**
     * Override Throwable.getMessage.
     *
     * @see java.lang.Throwable#getMessage()
     */
    public String getMessage()
    {
        // The wrapped support builds the message from this exception and its own message, which
        // may be null.
        return wrappedSupport.getMessage( this, super.getMessage() );
    }

    /**
     * Prints this throwable and its backtrace to the standard error stream. 
     */
    public void printStackTrace()
    {
        // With a source throwable, printing goes through the wrapped support; otherwise the normal
        // trace is printed.
        if ( getSourceThrowable() != null )
            NdWrappedExceptionSupport.printStackTrace( this );
        else
            super.printStackTrace();
    }

    /**
     * Prints this throwable and its backtrace to the specified print stream. 
     */
    public void printStackTrace( PrintStream s )
    {
        if ( getSourceThrowable() != null )
            NdWrappedExceptionSupport.printStackTrace( this, s );
        else
            super.printStackTrace( s );
    }

    /**
     * Prints this throwable and its backtrace to the specified print writer. 
     */
    public void printStackTrace( PrintWriter s )
    {
        if ( getSourceThrowable() != null )
            NdWrappedExceptionSupport.printStackTrace( this, s );
        else
            super.printStackTrace( s );
    }

    /**
     * Prints the outer stack trace without taking into account any 
     * wrapped exception.
     */
    public void printOuterStackTrace()
    {
        // Prints only this exception's own trace, skipping the wrapped one.
        super.printStackTrace(System.err);
    }

    /**
     * Prints the outer stack trace without taking into account any 
     * wrapped exception.
     */
    public void printOuterStackTrace( PrintStream s )
    {
        super.printStackTrace( s );
    }

    /**
     * Prints the outer stack trace without taking into account any 
     * wrapped exception.
     */
    public void printOuterStackTrace( PrintWriter s )
    {
        super.printStackTrace( s );
    }
    
    /**
     * Returns the source throwable held by the wrapped exception support.
     */
    public Throwable getSourceThrowable()
    {
        return wrappedSupport.getSourceThrowable();
    }


    /**
     * @param throwable  The throwable to set that encountered the error.
     */
    public synchronized void setStopThrowable( Throwable throwable )
    {
        // Synchronized so that setting the stop throwable is serialized on this exception.
        wrappedSupport.setStopThrowable( throwable );
    }

    // private variables
    private NdWrappedExceptionSupport wrappedSupport;
}
