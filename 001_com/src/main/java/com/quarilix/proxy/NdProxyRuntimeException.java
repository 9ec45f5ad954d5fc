package com.quarilix.proxy;

import com.quarilix.util.NdWrappedRuntimeException;

/**
 * The exception raised when a proxy cannot be registered or constructed.
 */
public class NdProxyRuntimeException
extends NdWrappedRuntimeException {
    public NdProxyRuntimeException(String message) {
        super(message);
    }

    /**
     * Keeps the failure of the underlying registration or construction as the cause.
     */
    public NdProxyRuntimeException(Throwable cause) {
        super(cause);
    }

    public NdProxyRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
