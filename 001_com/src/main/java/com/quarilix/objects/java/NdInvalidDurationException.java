package com.quarilix.objects.java;

/**
 * Thrown when a duration cannot be used in a date or time calculation.
 */
public class NdInvalidDurationException extends Exception
{
    /**
     * Carries only a message, with no wrapped cause.
     */
    public NdInvalidDurationException(String message)
    {
        super(message);
    }
}
