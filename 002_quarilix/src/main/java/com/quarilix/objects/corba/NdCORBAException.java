/*
 * Checked exception for the CORBA support code; it can carry a message, an underlying Exception,
 * or both, passed on to NdWrappedException.
 */
package com.quarilix.objects.corba;

import com.quarilix.util.NdWrappedException;

public class NdCORBAException extends NdWrappedException {
    public NdCORBAException() {
    }

    public NdCORBAException(Exception exception) {
        super(exception);
    }

    public NdCORBAException(String message) {
        super(message);
    }

    public NdCORBAException(String message, Exception exception) {
        super(message, exception);
    }

    /**
     * The cast matches the constructors shown here, which only take Exception causes.
     */
    public Exception getSourceException() {
        return (Exception) getSourceThrowable();
    }
}
