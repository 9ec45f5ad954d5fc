package com.quarilix.objects.base;

import com.quarilix.util.NdWrappedException;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * This class represents an exception thrown while importing a class
 * into the Objects External Module from its external source. Typically,
 * this exception wraps exceptions that occurred while, for instance,
 * the Class for a Java class was passed to the reflection methods
 * Method.getName() or Field.getGenericType().
 */
public class NdClassImportException extends NdWrappedException
{
    /**
     * A helper class used to wrap Errors and store them in the place of an Exception.
     */
    private static class ErrorWrapper extends Exception
    {
        /**
         * Kept so every Throwable-facing method can forward to the wrapped Error; it may be null,
         * which only fillInStackTrace guards against.
         */
        private Error error;

        public ErrorWrapper(Error error)
        {
            this.error = error;
        }

        /**
         * Called by the Exception constructor before the field is set, so error is null then;
         * later calls refresh the Error's own trace and return this wrapper.
         */
        public Throwable fillInStackTrace()
        {
            if(error != null)
                error.fillInStackTrace();

            return this;
        }

        /**
         * These forward to the Error and throw NullPointerException if it was null.
         */
        public String toString() { return error.toString(); }
        public String getMessage() { return error.getMessage(); }
        public void printStackTrace() { error.printStackTrace(); }
        public void printStackTrace(PrintStream s) { error.printStackTrace(s); }
        public void printStackTrace(PrintWriter s) { error.printStackTrace(s); }
    }

    public NdClassImportException() { super(); }
    public NdClassImportException(Exception cause) { super(cause); }
    public NdClassImportException(String message) { super(message); }
    public NdClassImportException(String message, Exception cause)
    { super(message, cause); }

    /**
     * The Error is wrapped because the superclass takes an Exception cause here;
     * getAdditionalExceptionInfo hands back the wrapper, never the Error itself.
     */
    public NdClassImportException(String message, Error error)
    { super(message, new ErrorWrapper(error)); }

    /**
     * The cast assumes the source throwable is an Exception, which holds for all causes passed by
     * these constructors.
     */
    public Exception getAdditionalExceptionInfo()
    { return (Exception)getSourceThrowable(); }
}
