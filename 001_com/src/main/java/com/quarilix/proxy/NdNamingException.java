package com.quarilix.proxy;

import com.quarilix.util.NdWrappedException;

/**
 * The exception raised when a naming operation fails. It may wrap the exception of the
 * underlying naming service.
 */
public class NdNamingException
extends NdWrappedException {
    public NdNamingException() {
        super();
    }

    /**
     * Wraps the exception of the underlying naming service as the cause.
     */
    public NdNamingException(Throwable cause) {
        super(cause);
    }

    public NdNamingException(String reason) {
        super(reason);
    }

    public NdNamingException(String reason, Throwable cause) {
        super(reason, cause);
    }
}
