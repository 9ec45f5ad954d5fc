/*
 * Message-only security exception whose constructor is visible only within this package.
 */
package com.quarilix.security;

public class NdInvalidSignatureException extends NdSecurityException {

    private static final long serialVersionUID = 1L;

    NdInvalidSignatureException(String msg) {
        super(msg);
    }
}
