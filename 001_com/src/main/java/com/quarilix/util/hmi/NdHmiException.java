package com.quarilix.util.hmi;

import com.quarilix.util.NdWrappedRuntimeException;

/**
 * Signals a failed HMI call: a connection or I/O error on the client, or an argument, method or
 * invocation that the server cannot handle.
 */
public class NdHmiException extends NdWrappedRuntimeException
{
    public NdHmiException(String message)
    {
        super(message);
    }

    /**
     * Keeps the underlying connection, I/O or invocation failure as the cause.
     */
    public NdHmiException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
