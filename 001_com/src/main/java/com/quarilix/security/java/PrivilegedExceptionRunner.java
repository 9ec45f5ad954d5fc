package com.quarilix.security.java;

import com.quarilix.security.NdPrivilegedExceptionAction;
import com.quarilix.security.NdSecurityException;

import java.security.PrivilegedAction;

/**
 * Adapts an NdPrivilegedExceptionAction to the plain JDK PrivilegedAction. doPrivileged therefore
 * never wraps failures in PrivilegedActionException. Checked exceptions surface as
 * NdSecurityException instead, and unchecked ones propagate unchanged.
 */
class PrivilegedExceptionRunner implements PrivilegedAction {

    final NdPrivilegedExceptionAction action;
    final DefaultAccessChecker checker;

    PrivilegedExceptionRunner(DefaultAccessChecker checker, NdPrivilegedExceptionAction action) {
        this.checker = checker;
        this.action = action;
    }

    @Override
    public Object run() {
        try {
            return action.run();
        } catch(RuntimeException e) {
            throw e;
        } catch(Exception e) {
            throw new NdSecurityException(e);
        }
    }

}
