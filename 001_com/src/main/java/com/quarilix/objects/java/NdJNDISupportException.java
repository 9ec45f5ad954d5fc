package com.quarilix.objects.java;

import com.quarilix.util.NdWrappedException;

/**
 * Thrown when the JNDI support classes cannot be loaded or read.
 */
public class NdJNDISupportException extends NdWrappedException
{
    /**
     * For failures found here, with no underlying exception.
     */
    public NdJNDISupportException(String message)
    {
        super(message);
    }

    /**
     * Wraps the underlying loading or reading failure.
     */
    public NdJNDISupportException(Throwable cause)
    {
        super(cause);
    }

    /**
     * Adds context to a wrapped failure.
     */
    public NdJNDISupportException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
