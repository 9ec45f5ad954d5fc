package com.quarilix.objects.base;

import com.quarilix.util.NdWrappedException;

/*
 * A standard exception class for wrapping exceptions that occur
 * into another exception.  This is useful for delivering one exception type to the calling code, while the
 * source or cause of the failure is in fact another exception.
 */
public class WrappedException extends NdWrappedException {

    /**
     * The no-argument form has neither a message nor a cause, so getSourceException will then
     * return null.
     */
    public WrappedException() {
        super();
    }

    /**
     * Constructs a new WrappedException with the specified detail message.
     *
     * @param message The detail message.
     */
    public WrappedException(String message) {
        super(message);
    }

    /**
     * Constructs a new WrappedException with the specified source exception as the cause.
     *
     * @param cause The source exception.
     */
    public WrappedException(Exception cause) {
        super(cause);
    }

    /**
     * Constructs an WrappedException with the specified detail message and the source exception as the
     * cause.
     *
     * @param message The detail message.
     * @param cause   The source exception.
     */
    public WrappedException(String message, Exception cause) {
        super(message, cause);
    }

    /**
     * Gets the source exception that caused this exception to be thrown.
     *
     * @return The source exception that caused this exception to be thrown.
     */
    public Exception getSourceException() {
        // The cast holds because every constructor that takes a cause accepts only an Exception.
        return (Exception) getSourceThrowable();
    }

}
