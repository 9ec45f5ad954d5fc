package com.quarilix.objects.java;

/**
 * Thrown when a currency is unknown or cannot be converted.
 */
public class NdCurrencyRuntimeException extends RuntimeException
{
    /**
     * Unchecked, so callers need no throws clause for currency failures.
     */
    public NdCurrencyRuntimeException(String message)
    {
        super(message);
    }
}
