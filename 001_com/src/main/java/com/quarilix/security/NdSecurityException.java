/*
 * Root runtime exception for this package's security errors, extending the library's wrapped
 * runtime exception. Its constructors mirror the parent's, accepting a message, a Java Throwable
 * cause, a non-Java exception, or a message with either kind of cause.
 */
package com.quarilix.security;

import com.quarilix.util.NdNonJavaException;
import com.quarilix.util.NdWrappedRuntimeException;

public class NdSecurityException extends NdWrappedRuntimeException {
    private static final long serialVersionUID = 1L;

    public NdSecurityException() {
        super();
    }

    public NdSecurityException(Throwable cause) {
        super(cause);
    }

    public NdSecurityException(NdNonJavaException e) {
        super(e);
    }

    public NdSecurityException(String msg) {
        super(msg);
    }

    public NdSecurityException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public NdSecurityException(String msg, NdNonJavaException e) {
        super(msg, e);
    }
}
