package com.quarilix.objects.java6;

import com.quarilix.util.NdWrappedException;

/**
 * Thrown when the Java 6 support library cannot be enabled or used.
 */
public class NdJava6SupportException extends NdWrappedException
{
    /**
     * For failures found here, with no underlying exception.
     */
    public NdJava6SupportException(String message)
    {
        super(message);
    }

    /**
     * Wraps the failure that stopped the support library.
     */
    public NdJava6SupportException(Throwable cause)
    {
        super(cause);
    }

    /**
     * Adds context to a wrapped failure.
     */
    public NdJava6SupportException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
