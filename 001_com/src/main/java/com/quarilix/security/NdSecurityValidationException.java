/*
 * Security exception signalling that input validation failed, built empty, from a cause, or from a
 * message.
 */
package com.quarilix.security;

public class NdSecurityValidationException extends NdSecurityException {
    private static final long serialVersionUID = 1L;

    public NdSecurityValidationException() {
        super();
    }

    public NdSecurityValidationException(Throwable cause) {
        super(cause);
    }

    public NdSecurityValidationException(String msg) {
        super(msg);
    }
}
