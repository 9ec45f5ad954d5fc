package com.quarilix.util;

/**
 * Thrown when an object graph cannot be written or read through NdObjectWriter / NdObjectReader.
 */
public class NdSerializationException extends NdWrappedException
{
    public NdSerializationException(String message)
    {
        super(message);
    }

    public NdSerializationException(Throwable cause)
    {
        super(cause);
    }

    /**
     * The cause comes before the message here, the reverse of the superclass constructor.
     */
    public NdSerializationException(Throwable cause, String message)
    {
        super(message, cause);
    }
}
