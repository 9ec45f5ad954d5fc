/*
 * Checked import exception whose cause may be either an Exception or an Error. An Error cause is
 * wrapped in a private Exception subclass so that the Exception-based wrapper base can hold it.
 * That wrapper forwards its message, string form and every stack-trace print to the Error, so the
 * wrapping is invisible in output.
 */
package com.quarilix.objects.base;

import com.quarilix.util.NdWrappedException;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Base class for exceptions that arise during importing classes, with
 * support for wrapping <code>Error</code> instances.
 *
 */
public class NdClassImportException
extends NdWrappedException
{
    private static class WrappedErrorException
    extends Exception
    {
        private Error error;

        public WrappedErrorException(Error error)
        {
            this.error = error;
        }

        /**
         * Does not call Throwable's own capture and returns this wrapper, so the wrapper keeps no
         * trace of its own and the print methods below show only the error's trace.
         */
        public Throwable fillInStackTrace()
        {
            // Called by the superclass constructor before the field is set
            if (error != null)
            {
                error.fillInStackTrace();
            }

            return this;
        }

        public String toString()
        {
            return error.toString();
        }

        public String getMessage()
        {
            return error.getMessage();
        }

        public void printStackTrace()
        {
            error.printStackTrace();
        }

        public void printStackTrace(PrintStream s)
        {
            error.printStackTrace(s);
        }

        public void printStackTrace(PrintWriter s)
        {
            error.printStackTrace(s);
        }
    }

    public NdClassImportException()
    {
    }

    public NdClassImportException(Exception additionalExceptionInfo)
    {
        super(additionalExceptionInfo);
    }

    public NdClassImportException(String message)
    {
        super(message);    
    }

    public NdClassImportException(String message, Exception additionalExceptionInfo)
    {
        super(message, additionalExceptionInfo);
    }

    public NdClassImportException(String message, Error additionalExceptionInfo)
    {
        super(message, new WrappedErrorException(additionalExceptionInfo));
    }

    /**
     * The cast relies on every constructor here handing the base an Exception cause only, with an
     * Error arriving through the private wrapper.
     */
    public Exception getAdditionalExceptionInfo()
    {
        return (Exception)getSourceThrowable();
    }
}
