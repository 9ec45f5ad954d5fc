package com.quarilix.objects.java5;

import com.quarilix.util.NdWrappedException;

/**
 * This exception is thrown when an error occurs during JDK5 generics support
 */
public class NdJava5SupportException extends NdWrappedException
{
    /**
     * Constructs an NdJava5SupportException
     */
    public NdJava5SupportException()
    {
        super();
    }

    /**
     * Constructs an NdJava5SupportException from this exception
     *
     * @param e The wrapped exception
     */
    public NdJava5SupportException(Exception e)
    {
        super(e);
    }

    /**
     * Constructs an NdJava5SupportException with this text
     *
     * @param s The text of this exception
     */
    public NdJava5SupportException(String s)
    {
        super(s);
    }

    /**
     * Constructs an NdJava5SupportException from this exception
     *
     * @param s The text of this exception
     * @param e The wrapped exception
     */
    public NdJava5SupportException(String s, Exception e)
    {
        super(s, e);
    }

    /**
     * The cast assumes the wrapped throwable is an Exception, which the constructors here
     * guarantee by accepting only Exception.
     */
    public Exception getAdditionalExceptionInfo()
    {
        return (Exception) super.getSourceThrowable();
    }
}
