/*
 * Security exception for a refused permission check, built from a message or from a wrapped
 * exception.
 */
package com.quarilix.security;

public class NdAccessDeniedException extends NdSecurityException {

    private static final long serialVersionUID = 1L;



    public NdAccessDeniedException(String m) {
        super(m);
    }

    public NdAccessDeniedException(Exception e) {
        super(e);
    }
}
