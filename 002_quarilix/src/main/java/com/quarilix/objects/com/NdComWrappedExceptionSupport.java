package com.quarilix.objects.com;

import com.quarilix.util.NdWrappedExceptionSupport;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Instance methods that forward each call unchanged to the static NdWrappedExceptionSupport
 * helpers, so callers can use an object instead of the static class.
 */
public class NdComWrappedExceptionSupport {
    /**
     * Get the message associated with the exception's root cause.
     * 
     * @prod 
     */
    public String getMessage(Throwable exception) {
        // Forwards to the shared helper.
        return NdWrappedExceptionSupport.getMessage(exception);
    }

    /**
     * Get the string representation of the exception. This will be the standard
     * string representation of the most recently thrown exception, including
     * its message, followed by all the stack traces if it is wrapped.
     * 
     * @prod 
     */
    public String toString(Throwable exception) {
        // Forwards unchanged.
        return NdWrappedExceptionSupport.toString(exception);
    }

    /**
     * Print the all stack traces associated with the exception on the
     * java.lang.System.err print stream. If the exception is wrapped, this will
     * be every source exception, including the innermost; otherwise it is the
     * same as calling <code>printStackTrace</code>.
     * 
     * @prod 
     */
    public void printStackTrace(Throwable exception) {
        // Writes to System.err.
        NdWrappedExceptionSupport.printStackTrace(exception);
    }

    /**
     * Print all stack traces associated with this exception on the specified
     * PrintStream. If the exception is wrapped, this will be every source
     * exception, including the innermost; otherwise it is the same as calling
     * <code>printStackTrace</code>.
     * 
     * @prod 
     */
    public void printStackTraceToPrintStream(Throwable exception, PrintStream ps) {
        // Same output as printStackTrace, but to the given stream.
        NdWrappedExceptionSupport.printStackTrace(exception, ps);
    }

    /**
     * Print all stack traces associated with this exception on the specified
     * PrintWriter. If the exception is wrapped, this will be every source
     * exception, including the innermost; otherwise it is the same as calling
     * <code>printStackTrace</code>.
     * 
     * @prod 
     */
    public void printStackTraceToPrintWriter(Throwable exception, PrintWriter pw) {
        // Same output as printStackTrace, but to the given writer.
        NdWrappedExceptionSupport.printStackTrace(exception, pw);
    }

    /**
     * Get the stack traces associated with the exception. This will be the
     * standard stack trace of the most recently thrown exception, followed by
     * all the stack traces if it is wrapped.
     * 
     * @prod 
     */
    public String getStackTrace(Throwable exception) {
        // Returns the text instead of printing it.
        return NdWrappedExceptionSupport.getStackTrace(exception);
    }

    /**
     * Get the standard stack trace associated with the exception. This will be
     * the stack traces of the most recently thrown exception, prefixed with the
     * exception itself.
     * 
     * @prod 
     */
    public String getStandardStackTrace(Throwable exception) {
        // Only the most recent exception, not the wrapped chain.
        return NdWrappedExceptionSupport.getStandardStackTrace(exception);
    }

    /**
     * Get the outermost part of the standard stack trace associated with the
     * exception, excluding the linked list of further traces.
     * 
     * @prod 
     */
    public String getOuterStackTrace(Throwable exception) {
        // Leaves out the linked list of further traces.
        return NdWrappedExceptionSupport.getOuterStackTrace(exception);
    }

    /**
     * Print the all stack traces associated with that exception on the
     * java.lang.System.err print stream. If the exception is wrapped, this will
     * be every source exception, including the innermost; otherwise it is the
     * same as calling <code>printStackTrace</code>.
     * 
     * @prod 
     */
    public void printAllStackTraces(Throwable exception) {
        // Prints the whole chain, down to the innermost source.
        NdWrappedExceptionSupport.printAllStackTraces(exception);
    }

    /**
     * Print all stack traces associated with that exception on the specified
     * PrintStream This will be every source exception, including the
     * innermost; otherwise it is the same as calling <code>printStackTrace</code>.
     * 
     * @prod 
     */
    public void printAllStackTracesToPrintStream(Throwable exception, PrintStream ps) {
        // Same as printAllStackTraces, but to the given stream.
        NdWrappedExceptionSupport.printAllStackTraces(exception, ps);
    }

    /**
     * Print all stack traces associated with that pair of exceptions on the
     * specified PrintWriter, This will be every source exception, including the
     * innermost; otherwise it is the same as calling <code>printStackTrace</code>.
     * 
     * @prod 
     */
    public void printAllStackTracesToPrintWriter(Throwable exception, PrintWriter pw) {
        // Same as printAllStackTraces, but to the given writer.
        NdWrappedExceptionSupport.printAllStackTraces(exception, pw);
    }

    /**
     * Get all stack traces associated with that pair of exceptions, followed by
     * all their stack traces if they are wrapped, walking down the inner
     * exception chain. This will be every source exception, including the
     * innermost; otherwise it is the same as calling <code>printStackTrace</code>.
     * 
     * @prod 
     */
    public String getAllStackTraces(Throwable exception) {
        // Returns the full chain as text.
        return NdWrappedExceptionSupport.getAllStackTraces(exception);
    }

    /**
     * Get the original source exception, for use when an instance of
     * NdWrappedException is has a linnked list of several source exceptions.
     * This returns the original source exception that will be the next source
     * exception in a linked list if there is one. This is a convenience.
     * 
     * @prod 
     */
    public Throwable getOriginalSourceThrowable(Throwable t) {
        // Forwarded unchanged.
        return NdWrappedExceptionSupport.getOriginalSourceThrowable(t);
    }

    /**
     * Get the next source exception, for use when an instance of
     * NdWrappedException has a linked list of several source exceptions. This
     * method returns the next source exception in a linked list of exceptions
     * if there is one. Next exceptions is for use when an instance of
     * NdWrappedException is first created without a source throwable and the
     * throwable is later inserted with
     * <code>NdWrappedException.insertSourceThrowableAfterConstruction</code>.
     * 
     * @prod 
     */
    public Throwable getNextSourceThrowable(Throwable t) {
        // Forwarded unchanged; the result may be null when there is no next source.
        return NdWrappedExceptionSupport.getNextSourceThrowable(t);
    }
}
