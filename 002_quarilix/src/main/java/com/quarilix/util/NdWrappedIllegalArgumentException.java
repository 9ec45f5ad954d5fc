package com.quarilix.util;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * <p>A serializable wrapped IllegalArgumentException object.</p>
 *
 * @see Throwable
 * @see Exception
 * @see IllegalArgumentException
 */

public class NdWrappedIllegalArgumentException extends IllegalArgumentException implements NdWrappedThrowable {
    
    /**
     * <code>NdWrappedIllegalArgumentException()</code> - Constructor
     */
    
    protected NdWrappedIllegalArgumentException()
    {
        this((Throwable)null);
    }
    
    /**
     * <code>NdWrappedIllegalArgumentException(String message)</code> - Constructor
     *
     * @param   message Error message.
     */
    
    protected NdWrappedIllegalArgumentException(String message)
    {
        this(message, null);
    }
    
    /**
     * <code>NdWrappedIllegalArgumentException(Throwable)</code> - Constructor
     *
     * @param    exception  An exception that is wrapped.
     */
    
    public NdWrappedIllegalArgumentException(Throwable exception)
    {
        super();
        
        support = new NdWrappedExceptionSupport(exception);
    }
    
    /**
     * <code>NdWrappedIllegalArgumentException(String message, Throwable)</code> - Constructor
     *
     * @param    message    Error message.
     * @param    exception  An exception that is wrapped.
     */
    
    public NdWrappedIllegalArgumentException(String message, Throwable exception)
    {
        super(message);
        
        support = new NdWrappedExceptionSupport(exception);
    }
    
    /**
     * <code>getMessage()</code> - Get message
     * <p>
     * Returns the error message for this throwable object.
     *
     * @return the error message
     */
    
    public String getMessage()
    {
        String message;
        
        // The plain message from the superclass goes through support, which adds the chain and
        // honors the stop throwable.
        message = support.getMessage(this, super.getMessage());
        
        return message;
    }
    
    /**
     * <code>printStackTrace()</code> - Print stack trace
     * <p>
     * Prints this <code>Throwable</code> to the standard error stream.
     * If this <code>Throwable</code> wraps a source Throwable, the chain of
     * messages is printed followed by the backtrace of the original source
     * Throwable; otherwise the standard backtrace is printed.
     */
    
    public void printStackTrace()
    {
        Throwable source = getSourceThrowable();
        
        // With a source, the chain summary and the root trace are printed; without one, the output
        // matches an ordinary IllegalArgumentException.
        if(source != null)
            com.quarilix.util.NdWrappedExceptionSupport.printStackTrace(this);
        else
            super.printStackTrace();
    }
    
    /**
     * <code>printStackTrace(PrintStream)</code> - Print stack trace in stream
     * <p>
     * Prints this <code>Throwable</code> and its backtrace to
     * the specified print stream. The format of the output is
     * as described in {@link #printStackTrace()}.
     *
     * @param   out     <code>PrintStream</code> to use for output.
     */
    
    public void printStackTrace(PrintStream out)
    {
        Throwable source = getSourceThrowable();
        
        if(source != null)
            com.quarilix.util.NdWrappedExceptionSupport.printStackTrace(this, out);
        else
            super.printStackTrace(out);
    }
    
    /**
     * <code>printStackTrace(PrintWriter)</code> - Print stack trace to writer
     * <p>
     * Prints this <code>Throwable</code> and its backtrace to
     * the specified print writer. The format of the output is
     * as described in {@link #printStackTrace()}.
     *
     * @param   out     <code>PrintWriter</code> to use for output.
     */
    
    public void printStackTrace(PrintWriter out)
    {
        Throwable source = getSourceThrowable();
        
        if(source != null)
            com.quarilix.util.NdWrappedExceptionSupport.printStackTrace(this, out);
        else
            super.printStackTrace(out);
    }
    
    /**
     * <code>printOuterStackTrace()</code> - Print outer stack trace
     * <p>
     * Prints this <code>Throwable</code> and its own backtrace to the
     * standard error stream, without the backtrace of any wrapped
     * source Throwable.
     */
    
    public void printOuterStackTrace()
    {
        // Bypasses the override so no chain is printed, which printAllStackTraces needs to avoid
        // repeating each level.
        super.printStackTrace(System.err);
    }
    
    /**
     * <code>printOuterStackTrace(PrintStream)</code> - Print outer stack trace
     * <p>
     * Prints this <code>Throwable</code> and its backtrace to the
     * specified print stream. This method prints a stack trace for this
     * <code>Throwable</code> object to the specified
     * <code>PrintStream</code>.
     *
     * @param   s   <code>PrintStream</code> to use for output.
     */
    
    public void printOuterStackTrace(PrintStream s)
    {
        super.printStackTrace(s);
    }
    
    /**
     * <code>printOuterStackTrace(PrintWriter)</code> - Print outer stack trace to writer
     * <p>
     * Prints this <code>Throwable</code> and its backtrace to
     * the specified print writer. This method prints a stack trace
     * for this <code>Throwable</code> object to the specified
     * <code>PrintWriter</code>.
     *
     * @param   s   <code>PrintWriter</code> to use for output.
     */
    
    public void printOuterStackTrace(PrintWriter s)
    {
        super.printStackTrace(s);
    }
    
    /**
     * <code>getSourceThrowable()</code> - Return the underlying source Throwable.
     * <p>
     * This method returns the underlying source Throwable.
     *
     * @return	The Throwable that is wrapped by this Throwable.
     */
    
    public Throwable getSourceThrowable()
    {
        return support.getSourceThrowable();
    }
    
    /**
     * <code>setStopThrowable(Throwable)</code> - Set the exception boundary.
     *
     * @param stopThrowable The Throwable at which message building stops.
     */
    
    public synchronized void setStopThrowable(Throwable stopThrowable)
    {
        support.setStopThrowable(stopThrowable);
    }
    
    /**
     * <code>support</code> - The NdWrappedException support.
     */
    
    private NdWrappedExceptionSupport support;
}
