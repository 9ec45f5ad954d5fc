package com.quarilix.util;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * <p>This interface indicates that implementations can wrap Throwables.</p>
 */
public interface NdWrappedThrowable
{
    /**
     * <p>Get the source Throwable, null if none.</p>
     * 
     * @return Throwable source throwable, might be <code>null</code>
     */
    public Throwable getSourceThrowable();

    /**
     * <p>Sets the stop throwable of the wrapped source.</p>
     * @param stopThrowable the stop throwable
     */
    public void setStopThrowable(Throwable stopThrowable);

	/**
	 * <p>Prints the stack trace of this throwable only, without the source throwable.</p>
	 */
	public void printOuterStackTrace();
	
	/**
	 * <p>Prints the stack trace of this throwable only, without the source throwable.</p>
	 * @param s the print stream
	 */
	public void printOuterStackTrace(PrintStream s);
    
    /**
     * <p>Prints the stack trace of this throwable only, without the source throwable.</p>
     * @param s the print writer
     */
    public void printOuterStackTrace(PrintWriter s);
}
