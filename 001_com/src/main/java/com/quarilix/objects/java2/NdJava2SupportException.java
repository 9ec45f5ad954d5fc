package com.quarilix.objects.java2;

import com.quarilix.util.NdWrappedException;

/**
 * Thrown when the Java 2 support library cannot be enabled or used.
 */
public class NdJava2SupportException extends NdWrappedException
{
    /**
     * For failures found here, with no underlying exception.
     */
    public NdJava2SupportException(String message)
    {
        super(message);
    }

    /**
     * Wraps the failure that stopped the support library.
     */
    public NdJava2SupportException(Throwable cause)
    {
        super(cause);
    }

    /**
     * Adds context to a wrapped failure.
     */
    public NdJava2SupportException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
