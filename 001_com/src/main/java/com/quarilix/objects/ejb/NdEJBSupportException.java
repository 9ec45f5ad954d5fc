package com.quarilix.objects.ejb;

import com.quarilix.util.NdWrappedException;

/**
 * Raised when EJB support is required but cannot be enabled, or when a reflective call into the
 * EJB classes fails.
 */
public class NdEJBSupportException extends NdWrappedException {

    public NdEJBSupportException() {
    }

    /**
     * Only an Exception can be the cause; an Error has to be wrapped or rethrown.
     */
    public NdEJBSupportException(Exception cause) {
        super(cause);
    }

    public NdEJBSupportException(String message) {
        super(message);
    }

    public NdEJBSupportException(String message, Exception cause) {
        super(message, cause);
    }
}
