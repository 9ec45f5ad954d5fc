/*
 * Adapts an NdPrivilegedAction to the JDK PrivilegedAction for AccessController.doPrivileged.
 * Unchecked exceptions from the action pass through unchanged, and checked ones are wrapped in
 * NdSecurityException.
 */
package com.quarilix.security.java;

import com.quarilix.security.NdPrivilegedAction;
import com.quarilix.security.NdSecurityException;

import java.security.PrivilegedAction;

class PrivilegedActionRunner implements PrivilegedAction {

    final NdPrivilegedAction action;
    final DefaultAccessChecker checker;

    PrivilegedActionRunner(DefaultAccessChecker checker, NdPrivilegedAction action) {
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
